package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in of the Firebase push service's instance id: the token is made once per process.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token. */
    public String getToken() {
        return token;
    }

    /** The token for a sender and scope. */
    public String getToken(String senderId, String scope) throws IOException {
        return token;
    }
}
