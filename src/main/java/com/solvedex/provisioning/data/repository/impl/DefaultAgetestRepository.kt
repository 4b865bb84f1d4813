/*
 * Saves the age test's outcome by passing the chosen age to AgeLocalDataStore, and asks that store
 * whether age data already exists.
 */
package com.solvedex.provisioning.data.repository.impl

import com.solvedex.provisioning.data.repository.AgetestRepository
import com.solvedex.provisioning.data.store.AgeLocalDataStore

internal class DefaultAgetestRepository(private val ageLocalDataStore: AgeLocalDataStore) : AgetestRepository {
    override fun saveResult(selectedAge: Int) = ageLocalDataStore.updateAge(selectedAge)

    override fun doesExistHistory(): Boolean = ageLocalDataStore.haveAgeData()
}
