/*
 * Declares an empty public class with no fields or methods.
 */
package edu.gatech.gart.ml;

public class MachineLearning
{
}
