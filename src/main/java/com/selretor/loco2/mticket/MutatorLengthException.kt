package com.selretor.loco2.mticket

/**
 * Thrown when mutator length is bigger than the block length in processBlockAesOnSelfWithPreMutation
 */
class MutatorLengthException(mutatorLength : Int, blockLength: Int) : Exception("Mutator length ($mutatorLength) is bigger than the block length ($blockLength)")
