/*
 * Empty class with no fields and no methods.
 */
package com.jalrator.msecure.data;

public class NewFieldBean {
}
