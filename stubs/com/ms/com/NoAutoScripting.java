// Stand-in for the COM runtime's com.ms.com.NoAutoScripting marker, so that landerex compiles.
package com.ms.com;

public interface NoAutoScripting {
}
