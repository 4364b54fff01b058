/*
 * Empty class with no fields or methods.
 */
package com.beltemex.bean;

public class DateBean {

}
