package com.talrino.mrfixclient.rescue;

final class DestroyRunnable
  implements Runnable
{
  final EmergencyRescueFragment2 fragment;

  DestroyRunnable(EmergencyRescueFragment2 emergencyRescueFragment)
  {
    this.fragment = emergencyRescueFragment;
  }

  public final void run()
  {
    this.fragment.mapView.onDestroy();
    this.fragment.mapView = null;
  }
}
