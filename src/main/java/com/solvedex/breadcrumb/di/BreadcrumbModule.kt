/*
 * set builds a fresh Koin module around the given delegate on each call; mocked is a single module
 * built once.
 */
package com.solvedex.breadcrumb.di

import com.solvedex.breadcrumb.BreadcrumbDelegate
import org.koin.core.module.Module
import org.koin.dsl.module

object BreadcrumbModule {
    fun set(callBack: BreadcrumbDelegate): Module = module(moduleDeclaration = SetModule(callBack))

    val mocked: Module = module(moduleDeclaration = MockedModule)
}
