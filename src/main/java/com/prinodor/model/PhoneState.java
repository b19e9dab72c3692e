package com.prinodor.model;

/**
 * Phone state holder; no member is read.
 */
public class PhoneState {
}
