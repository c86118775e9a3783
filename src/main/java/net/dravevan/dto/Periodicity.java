/*
 * Four periodicity values, ordered from monthly to hourly, and ordinal() follows this order.
 */
package net.dravevan.dto;

public enum Periodicity {
    MONTHLY,
    WEEKLY,
    DAILY,
    HOURLY;
}
