// Stand-in for the OpenFeint SDK's notification kinds.
package com.openfeint.api;

public class Notification {
    public enum Category { Foreground, HighScore }

    public enum Type { NewMessage, Success }
}
