package com.dranonor.taxislibres.di.module

import com.dranonor.taxislibres.login.LoginViewModel
import dagger.Subcomponent

/** The login screen's graph, made from the application graph. */
@Subcomponent(modules = [LoginModule::class])
interface LoginComponent {
    fun getLoginViewModel(): LoginViewModel
}
