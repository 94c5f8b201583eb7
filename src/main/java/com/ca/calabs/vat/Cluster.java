package com.ca.calabs.vat;

/**
 * Clusters for displays with centre and radius.
 */
class Cluster
{
    /**
     * Display centre and radius of a cluster of npts points.
     */
    double centrex, centrey; 
    double radius; 
    int npts; 

    public Cluster(double centrex, double centrey, double radius, int npts) 
    {
	this.centrex = centrex; 
	this.centrey = centrey; 
	this.radius = radius; 
	this.npts = npts; 
    }
}
