/*
 * Injects SplashActivity and AlarmService through Dagger members injectors that the constructor
 * builds once and keeps. Both injectors share the one SharedPreferences provider passed in, so
 * each injection asks that provider for the preferences it fills in.
 */
package com.sytarex.readytorace;

import android.content.SharedPreferences;

import com.sytarex.readytorace.alarm.AlarmService;
import com.sytarex.readytorace.alarm.AlarmService_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields through the members injectors, with one provider of the preferences.
 */
public class AndroidComponent {

    private final MembersInjector<SplashActivity> splashActivityMembersInjector;
    private final MembersInjector<AlarmService> alarmServiceMembersInjector;

    /**
     * Package-private: ReadyToRaceApplication builds it in onCreate, so the inject methods can be
     * used only after that.
     */
    AndroidComponent(Provider<SharedPreferences> prefsProvider) {
        splashActivityMembersInjector = SplashActivity_MembersInjector.create(prefsProvider);
        alarmServiceMembersInjector = AlarmService_MembersInjector.create(prefsProvider);
    }

    public void inject(SplashActivity activity) {
        splashActivityMembersInjector.injectMembers(activity);
    }

    public void inject(AlarmService service) {
        alarmServiceMembersInjector.injectMembers(service);
    }
}
