package com.prinodor.model;

/**
 * Row type of the status lists; no member is read.
 */
public class StatusResult {
}
