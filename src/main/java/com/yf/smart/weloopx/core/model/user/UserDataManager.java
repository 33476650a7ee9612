package com.yf.smart.weloopx.core.model.user;

import com.yf.smart.weloopx.core.model.UserManager;

/** The logged-in user's data on this phone. */
public class UserDataManager {
    private static final UserDataManager INSTANCE = new UserDataManager();

    public static UserDataManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the user and their session; the next start shows the login screen. */
    public void clear() {
        // This only forwards to UserManager, which holds the user and the session.
        UserManager.getInstance().clear();
    }
}
