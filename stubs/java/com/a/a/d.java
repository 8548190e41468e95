/*
 * Stand-in for the Facebook SDK's dialog listener (a sign-in service, not rebuilt here), with the
 * members that CreditsScreen implements.
 */
package com.a.a;

import android.os.Bundle;

public interface d {
    /** The dialog was cancelled. */
    void a();

    /** The dialog completed. */
    void a(Bundle values);

    /** The service answered with an error. */
    void a(a error);

    /** The dialog failed. */
    void a(e error);
}
