package unnamed;

/**
 * One row of table baihat. Songs built without an ID carry 0; callers then use list position + 1.
 */
public class Song {

    private int id;
    private String name;
    private int checkbox;

    public Song(String name, int checkbox) {
        this(0, name, checkbox);
    }

    public Song(int id, String name, int checkbox) {
        this.id = id;
        this.name = name;
        this.checkbox = checkbox;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCheckbox() {
        return checkbox;
    }
}
