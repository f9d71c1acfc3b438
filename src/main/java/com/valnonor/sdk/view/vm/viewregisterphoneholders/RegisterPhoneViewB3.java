/*
 * Declares an empty public class with no fields or methods.
 */
package com.valnonor.sdk.view.vm.viewregisterphoneholders;

public class RegisterPhoneViewB3 {}
