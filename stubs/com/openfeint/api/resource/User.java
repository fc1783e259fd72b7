// Stand-in for the OpenFeint SDK's player.
package com.openfeint.api.resource;

public class User {
    private final String id;
    public String name;

    public User(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String userID() {
        return id;
    }
}
