/*
 * Dagger members injector that fills AlarmService's prefs field from a SharedPreferences Provider.
 * The instance method rejects a null target with a NullPointerException, while the static
 * injectPrefs sets the field without that check.
 */
package com.sytarex.readytorace.alarm;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmService_MembersInjector implements MembersInjector<AlarmService> {
  private final Provider<SharedPreferences> prefsProvider;

  public AlarmService_MembersInjector(Provider<SharedPreferences> prefsProvider) {
    // The assert runs only when assertions are enabled.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<AlarmService> create(
      Provider<SharedPreferences> prefsProvider) {
    return new AlarmService_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(AlarmService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Takes the value from the provider on each call.
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(
      AlarmService instance, Provider<SharedPreferences> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
