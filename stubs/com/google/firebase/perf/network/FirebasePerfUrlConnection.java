// Stand-in for Firebase Performance (needs Firebase set up by Google's build plugin): it measures
// nothing and hands the connection back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
