package com.torravex.model;

/**
 * A column condition of the store product search. Only sent as JSON; no field is read here.
 */
public class ColumnCondictionsEntity {
}
