/*
 * Destroys the fragment's map view, then nulls the field so later code cannot touch a destroyed
 * view.
 */
package com.talrino.mrfixclient.rescue;

final class DestroyRunnable
  implements Runnable
{
  final EmergencyRescueMapFragment fragment;

  DestroyRunnable(EmergencyRescueMapFragment emergencyRescueFragment)
  {
    this.fragment = emergencyRescueFragment;
  }

  public final void run()
  {
    this.fragment.mapView.onDestroy();
    this.fragment.mapView = null;
  }
}
