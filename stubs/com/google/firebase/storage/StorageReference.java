/* Stand-in for Firebase Storage's StorageReference, which the registry does not serve: the payment screens only declare it. */
package com.google.firebase.storage;

/**
 * Has no members, unlike Firebase Storage's StorageReference, so nothing can be uploaded or read
 * through it.
 */
public class StorageReference {
}
