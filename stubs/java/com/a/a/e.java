/*
 * Stand-in for the Facebook SDK's dialog error (a sign-in service, not rebuilt here).
 */
package com.a.a;

public class e extends Exception {
}
