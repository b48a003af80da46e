// Stand-in for the Estimote SDK's Beacon (a Bluetooth beacon device, not available here): only a
// type in the monitoring listener's signature.
package com.estimote.sdk;

public class Beacon {
}
