package com.selretor.loco2.mticket

/**
 * Thrown when seed is not of the correct length
 */
class InvalidSeedException(seedLength: Int) : Exception("Invalid seed: Length ($seedLength) must be 16 bytes")
