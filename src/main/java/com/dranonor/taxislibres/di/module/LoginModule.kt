/*
 * Wires the login flow for Dagger: RepositoryLogin is built from an injected ApiClientk, and
 * LoginViewModel is built from that repository. Neither provider is scoped, so each injection
 * creates fresh instances down the chain.
 */
package com.dranonor.taxislibres.di.module

import com.dranonor.taxislibres.login.LoginViewModel
import com.dranonor.taxislibres.login.RepositoryLogin
import com.dranonor.taxislibres.managerservice.kt.ApiClientk

import dagger.Module
import dagger.Provides

@Module
class LoginModule {

    @Provides
    fun repositoryProvider(apiClientK: ApiClientk): RepositoryLogin{
        return RepositoryLogin(apiClientK)
    }

    @Provides
    fun loginViewModelProvider(repository: RepositoryLogin): LoginViewModel{
        return LoginViewModel(repository)
    }

}
