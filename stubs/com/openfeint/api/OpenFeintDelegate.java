// Stand-in for the OpenFeint SDK's delegate, which the SDK tells of sign-ins and the dashboard.
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public interface OpenFeintDelegate {
    void userLoggedIn(CurrentUser user);

    void userLoggedOut(User user);

    void onDashboardAppear();

    void onDashboardDisappear();
}
