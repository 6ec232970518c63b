package com.selretor.loco2.mticket

/**
 * Thrown when seed is not valid base64.
 */
class InvalidSeedEncodingException(seed: String) : Exception("Invalid seed: Unable to decode as base64 the seed '${seed}'")
