// Stand-in for the ad service's SDK (not rebuilt): what a listener is told about an ad.
package admodel

class AdData(val slot: String)
