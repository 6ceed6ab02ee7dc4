/*
 * Declares a model type that has no fields and no methods.
 */
package com.dorratec.unicorn.model;

public class StationGoodsBean {
}
