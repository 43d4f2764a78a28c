package com.meldalio.tolino.reader.opengl.math;

import android.annotation.SuppressLint;
import android.util.FloatMath;

/** Ein-dimensionales Float-Array */
public class VectorFloat {

	/**
	 * Null after the no-argument constructor; most methods throw until values are set.
	 */
	float[] values;

	/** Erstellt einen Vektor ohne Werte */
	public VectorFloat() {
		this.values = null;
	}

	public VectorFloat(float[] newVal) {
		this.copyValues(newVal);
	}

	public VectorFloat(float[] sourceArray, int pos, int len) {
		this.copyValues(sourceArray, pos, len);
	}

	public VectorFloat(int dim) {
		this.values = new float[dim];
	}

	/** -- einen eindim. Vektor in ein groesere Array kopieren
	 * 
	 * @param arr Ziel-Float-Array
	 * @param posTo ab hier in den outarray */
	public final void copyTo(float[] arr, int posTo) {
		// keine Verifizierung der Parameter
		System.arraycopy(this.values, 0, arr, posTo, this.values.length);
	}

	/** -- eigenen Vektor ueber das ganze Array bestimmen */
	public final void copyValues(float[] newVal) {
		// The existing array is reused only if the length matches; otherwise arrays obtained
		// earlier from getValues() no longer track this vector.
		if ( this.values == null ||
				newVal.length != this.values.length )
			this.values = new float[newVal.length];
		System.arraycopy(newVal, 0, this.values, 0, newVal.length);
	}

	/** -- eigenen Vektor ueber das Teilarray bestimmen */
	public final void copyValues(float[] valArr, int beg, int len) {
		if ( this.values == null ||
				len != this.values.length )
			// keine Pruefung ob sich valArr und this ueberlappen
			this.values = new float[len];
		// Throws if beg + len exceeds valArr.length.
		System.arraycopy(valArr, beg, this.values, 0, len);
	}

	/** -- bildet die "Vektor-Multi" this x b,
	 * b muss die gleiche Dimension haben
	 * nur fuer dim==3 */
	public VectorFloat crossProd(VectorFloat b) {
		if ( this.values.length != 3 ||
				b.values.length != 3 ) {
			throw new IllegalArgumentException("can't compute the cross product for vectors of " +
					"dimensions other than 3");
		}

		float[] cross = new float[3];
		// E.g. (1,0,0) x (0,1,0) gives (0,0,1).
		cross[0] = this.values[1] * b.values[2] - this.values[2] * b.values[1];
		cross[1] = this.values[2] * b.values[0] - this.values[0] * b.values[2];
		cross[2] = this.values[0] * b.values[1] - this.values[1] * b.values[0];

		return new VectorFloat(cross);
	}

	/** das knallhartes Punktprodukt --
	 *  
	 * @param vf Vektor gleicher Dimension
	 * @return Skalarprodukt, NaN bei ungleicher Dimension */
	public float dotProduct(VectorFloat vf) {
		// Differing dimensions return NaN rather than throw.
		if ( this.values.length != vf.getDimension() )
			return Float.NaN;

		float res = 0;
		for ( int i=0; i < this.values.length; i++ )
			res += this.values[i] * vf.getVal(i);

		return res;
	}


	/** -- Laenge des Vektors */
	@SuppressLint("FloatMath")
	public float geomLength() {
		return FloatMath.sqrt(this.squGeomLength());
	}

	/** Rueckgabe der festen Dimension des Vektors */
	public final int getDimension() {
		return this.values.length;
	}

	/** -- Konvertierungshilfe fuer eine Textdarstellung */
	public String getString() {
		StringBuffer retVal = new StringBuffer("Vertex:");
		for ( int i=0; i < this.values.length; i++ ) {
			retVal.append(" ");
			retVal.append(this.values[i]);
		}
		return retVal.toString();
	}

	/** -- Rueckgabe eines Elements */
	public final float getVal(int dim) {
		return this.values[dim];
	}
	public final float[] getValues() {
		// Returns the internal array itself, so writes to it change this vector.
		return this.values;
	}

	/** -- Vektor * Transformationsmatrix
	 * geht nur für Vektoren der Groesse 3 oder 4*/
	public void multiply(Matrix4Float m) {
		float[] vecOld = new float[4];
		if ( this.values.length == 3 ) {
			System.arraycopy(this.values, 0, vecOld, 0, 3);
			// A 3-vector is treated as a point with w = 1 and stays 4-dimensional afterwards.
			vecOld[3] = 1;
			this.values = new float[4];
		} else if ( this.values.length == 4 ) {
			System.arraycopy(this.values, 0, vecOld, 0, 4);
		} else {
			// Any other dimension leaves the vector unchanged without notice.
			return;
		}
		for ( int dim=0; dim < 4; dim++ ) {
			this.values[dim] = 0;
			for ( int col=0; col < 4; col++)
				this.values[dim] = this.values[dim] +
				vecOld[col] * m.getVal(dim + col * 4);
		}
	}

	/** -- (re) normalisiert sich selbst, wenn nicht alles Null
	 * 
	 * @return true wenn erfolgreich */
	public boolean normalize() {
		float vecLen = this.geomLength();
		// A zero vector is left unchanged and reported with false.
		if ( vecLen == 0 )
			return false;
		for ( int i=0; i < this.values.length; i++ )
			values[i] = values[i] / vecLen;
		return true;
	} 

	/** -- Skalar-Mutiplikation, Linear-Streckung */
	public void scale(float s) {
		for ( int i=0; i < this.values.length; i++ )
			this.values[i] = this.values[i] * s;
	}

	public void setVal(int dim, float val) {
		this.values[dim] = val;
	}

	/** -- multipliziert sich quadratisch mit allen Komponenten
	 * dann die Summe 
	 * @return quadrierte Laenge */
	public float squGeomLength() {
		float res = 0;
		for ( int i=0; i < this.values.length; i++ )
			res += this.values[i] * this.values[i];

		return res;
	}

}
