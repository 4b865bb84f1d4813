/*
 * Contract for storing an age-test selection and checking whether one exists.
 */
package com.solvedex.provisioning.data.repository

interface AgetestRepository {
    fun saveResult(selectedAge: Int)
    fun doesExistHistory(): Boolean
}
