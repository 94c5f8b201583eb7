package com.ca.calabs.vat;

/**
 * A point in the plane, used for generated test data.
 */
class Point
{
    double x, y;

    public Point(double x, double y)
    {
	this.x = x;
	this.y = y;
    }
}
