/*
 * An empty final class with no fields, methods or behaviour.
 */
package com.cylenor.data.model;

public final class OrderBean {}
