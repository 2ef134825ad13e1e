/*
 * Orders InternetAddress objects by their bare address string, ignoring case and any personal
 * name.
 */
package com.cisco.bce.envelope;

import java.util.Comparator;

import javax.mail.internet.InternetAddress;

class InternetAddressComparator implements Comparator
{

  InternetAddressComparator(AndroidEnvBuilder builder) {}

  @Override
  public int compare(Object o1, Object o2)
  {
    InternetAddress a1 = (InternetAddress)o1;
    InternetAddress a2 = (InternetAddress)o2;
    return a1.getAddress().compareToIgnoreCase(a2.getAddress());
  }
}
