package org.calnolin.scan.library.shared.models.common.ImageEnhancement;

import java.io.Serializable;

/**
 * An image enhancement choice: its type, and the value picked for it (null for Auto or while
 * unset). Choices are equal when their types are, so a saved choice is found again among the
 * offered ones whatever value each holds.
 */
public class ImageEnhancement implements Serializable {
    private final ImageEnhancementType type;
    private Integer value;

    public ImageEnhancement(ImageEnhancementType type) {
        this.type = type;
    }

    public ImageEnhancementType getType() {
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

        ImageEnhancement that = (ImageEnhancement) o;

        return type == that.type;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }
}
