/*
 * Declares an empty class, so an instance carries nothing but its type.
 */
package com.dorratec.unicorn.model.event;

public class CopyCouponEvent {
}
