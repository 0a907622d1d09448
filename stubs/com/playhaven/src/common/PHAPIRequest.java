// Stand-in for the PlayHaven SDK's PHAPIRequest: a request to the PlayHaven service, as its delegates are told of it.
package com.playhaven.src.common;

public class PHAPIRequest {
}
