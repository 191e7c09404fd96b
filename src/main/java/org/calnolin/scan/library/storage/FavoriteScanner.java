/*
 * Snapshot of a scanner the user marked as a favourite: name, id, make-and-model text and list
 * position, taken from a Scanner or from a database DTO.
 */
package org.calnolin.scan.library.storage;

import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.storage.database.FavoriteDto;

public class FavoriteScanner {
    private String name;
    private String id;
    private String type;
    private int index;

    public FavoriteScanner(Scanner scanner) {
        this.name = scanner.getName();
        this.id = scanner.getId();
        // type holds the make and model text, not a ServiceType.
        this.type = scanner.getMakeAndModel();
        this.index = scanner.getFavoriteIndex();
    }

    public FavoriteScanner(FavoriteDto model) {
        this.name = model.name;
        this.id = model.id;
        this.type = model.type;
        this.index = model.index;
    }

    public String getName() { return name; }

    public String getId() { return id; }

    public String getType() { return type; }

    public int getIndex() { return index; }
}
