package com.selretor.loco2.mticket

/**
 * Thrown when stir array length is bigger than 16 bytes in stirRand()
 */
class StirRandException(stirLength: Int) : Exception("Stir bytes array length ($stirLength) is bigger than 16 bytes")
