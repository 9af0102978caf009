/*
 * Dagger component for the app graph. It is created through its Factory with the Application bound
 * as an instance, and the login subcomponent is made from it.
 */
package com.dranonor.taxislibres.di

import android.app.Application
import com.dranonor.taxislibres.di.module.ApplicationModule
import com.dranonor.taxislibres.di.module.LoginComponent
import com.dranonor.taxislibres.di.module.LoginModule
import dagger.BindsInstance
import dagger.Component

/** The app-wide graph, built once by Aplicacion. */
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): ApplicationComponent
    }

    /**
     * Dagger reads this as the factory method of the LoginComponent subcomponent, built with the
     * passed LoginModule instance.
     */
    fun inject(loginModule: LoginModule): LoginComponent
}
