package com.torravex.model;

/**
 * A column returned by the store column search. No field is read here.
 */
public class ColumnsEntity {
}
