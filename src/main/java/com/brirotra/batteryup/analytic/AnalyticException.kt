/*
 * Analytics exception type with no message, cause or extra fields.
 */
package com.brirotra.batteryup.analytic

class AnalyticException : Exception()
