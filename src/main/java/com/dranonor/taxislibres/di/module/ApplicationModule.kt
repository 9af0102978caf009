/*
 * Gives Dagger a new ApiClientk for every injection, because the provider has no scope.
 */
package com.dranonor.taxislibres.di.module

import com.dranonor.taxislibres.managerservice.kt.ApiClientk

import dagger.Module
import dagger.Provides

@Module
class ApplicationModule {

    @Provides
    fun apiClientKProvider(): ApiClientk{
        return ApiClientk()
    }

}
