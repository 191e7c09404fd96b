package org.calnolin.scan.library.shared.models.common.compression;

import java.io.Serializable;

/**
 * A compression choice: its type, and the value picked for it (null for Auto or while unset).
 * Choices are equal when their types are, so a saved choice is found again among the offered
 * ones whatever value each holds.
 */
public class Compression implements Serializable {
    private final CompressionType type;
    private Integer value;

    public Compression(CompressionType type) {
        this.type = type;
    }

    public CompressionType getType() {
        return type;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Compression that = (Compression) o;

        return type == that.type;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }
}
