// Stand-in for the Chartboost SDK's description of the mediation layer an ad is loaded through.
package com.zalvemex.sdk

class Mediation(val mediationType: String, val libraryVersion: String, val adapterVersion: String)
