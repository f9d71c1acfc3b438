/*
 * Declares an empty view-model class that holds no state or behaviour.
 */
package com.valnonor.sdk.view.vm;

public class VMLoginNet {
}
