package jes.tools;

/**
 * One system check of the data detect page. Subclasses (also Spring beans) name the check and
 * run it; the page knows each check by its id.
 */
public abstract class Dectect
{
    private int id;

    /** What the check looks at, shown on the page. */
    public abstract String getName();

    /** Runs the check. */
    public abstract DectectResult test();

    public int getId()
    {
        return id;
    }

    /** Sets the id and answers this check, for chaining. */
    public Dectect setId(int id)
    {
        this.id = id;
        return this;
    }
}
