// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk.id;

public class Audience {
}
