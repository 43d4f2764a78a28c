package com.meldalio.tolino.reader.opengl.math;

/** 4x4-Transformationsmatrix als Float-Array mit 16 Werten, spaltenweise (wie OpenGL) */
public class Matrix4Float extends VectorFloat {

	/** Erstellt die Einheitsmatrix */
	public Matrix4Float() {
		super(16);
		for (int i = 0; i < 4; i++) {
			this.values[i * 5] = 1;
		}
	}

	/** Erstellt eine Matrix aus 16 Werten, spaltenweise */
	public Matrix4Float(float[] columnMajorValues) {
		super(columnMajorValues, 0, 16);
	}
}
