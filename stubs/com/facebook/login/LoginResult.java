// Stand-in for the Facebook SDK's LoginResult: the app reads nothing from it.
package com.facebook.login;

public class LoginResult {
}
