/*
 * Fills the prefs field of a SplashActivity from a SharedPreferences provider, either through an
 * instance made by create and its injectMembers call or through the static injectPrefs helper.
 * Each call asks the provider again, so the provider decides whether the same preferences object
 * comes back.
 */
package com.sytarex.readytorace;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {

  private final Provider<SharedPreferences> prefsProvider;

  public SplashActivity_MembersInjector(Provider<SharedPreferences> prefsProvider) {  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<SharedPreferences> prefsProvider) {
      return new SplashActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // A null activity fails at once with a NullPointerException, before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(SplashActivity instance, Provider<SharedPreferences> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
