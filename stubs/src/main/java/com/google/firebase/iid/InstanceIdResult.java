// Stand-in for Firebase's InstanceIdResult (com.google.firebase:firebase-iid): this install's id and token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
