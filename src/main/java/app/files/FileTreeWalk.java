package app.files;

import C2.j_2;

import H2.e_2;

import J2.o_2;

import o2.b_2;
import o2.y_2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The constructor always sets BOTTOM_UP, so createNode only ever builds BottomUpDirectoryNode,
 * which yields a directory's entries before the directory.
 */
public final class FileTreeWalk implements e_2<File> {
    public final Direction direction;
    public final File root;

    public abstract static class DirectoryNode extends WalkNode {
        public DirectoryNode(File file) {
            super(file);
        }
    }

    public abstract static class WalkNode {
        public final File root;

        public WalkNode(File file) {
            j_2.e("root", file);
            this.root = file;
        }

        /** Returns the next file of this node, or null once it has none left. */
        public abstract File nextFile();
    }

    public FileTreeWalk(File file) {
        this.root = file;
        this.direction = Direction.BOTTOM_UP;
    }

    @Override
    public final Iterator<File> iterator() {
        return new FileIterator();
    }

    public final class FileIterator extends b_2<File> {
        public final ArrayDeque<WalkNode> stack;

        public FileIterator() {
            b = y_2.NotReady;
            this.stack = new ArrayDeque<>();
            // A root that is neither a directory nor a file, such as a missing path, gets no node
            // and leaves the iterator Done.
            if (root.isDirectory()) {
                stack.push(createNode(root));
            } else if (root.isFile()) {
                File file = root;
                j_2.e("rootFile", file);
                stack.push(new SingleFileNode(file));
            } else {
                b = y_2.Done;
            }
        }

        public final DirectoryNode createNode(File file) {
            // This depends on the declaration order of Direction (0 top-down, 1 bottom-up);
            // reordering it swaps the node types, and any other ordinal throws.
            int ordinal = direction.ordinal();
            if (ordinal == 0) {
                return new TopDownDirectoryNode(file);
            }
            if (ordinal == 1) {
                return new BottomUpDirectoryNode(file);
            }
            throw new o_2();
        }

        public final class SingleFileNode extends WalkNode {
            public boolean visited;

            public SingleFileNode(File file) {
                super(file);
            }

            @Override
            public final File nextFile() {
                // The single file is returned exactly once; after that this node reports it has
                // nothing left.
                if (visited) {
                    return null;
                }
                visited = true;
                return root;
            }
        }

        /** Yields the directory itself first, then its children. */
        public final class TopDownDirectoryNode extends DirectoryNode {
            public int childIndex;
            public File[] children;
            public boolean visited;

            public TopDownDirectoryNode(File file) {
                super(file);
                j_2.e("rootDir", file);
            }

            @Override
            public final File nextFile() {
                if (!visited) {
                    visited = true;
                    return root;
                }
                // Children stay unlisted until the directory itself has been returned, so
                // listFiles runs on the second call.
                if (children != null && childIndex >= children.length) {
                    return null;
                }
                if (children == null) {
                    children = root.listFiles();
                    // When listFiles returns null or nothing, the node ends after yielding only
                    // the directory.
                    if (children == null || children.length == 0) {
                        return null;
                    }
                }
                return children[childIndex++];
            }
        }

        /** Yields the children of the directory first, then the directory itself. */
        public final class BottomUpDirectoryNode extends DirectoryNode {
            public int childIndex;
            public File[] children;
            public boolean listingFailed;
            public boolean rootVisited;

            public BottomUpDirectoryNode(File file) {
                super(file);
                j_2.e("rootDir", file);
            }

            @Override
            public final File nextFile() {
                // listingFailed stops listFiles being retried on every call after it returned
                // null; only the directory is then yielded.
                if (!listingFailed && children == null) {
                    children = root.listFiles();
                    if (children == null) {
                        listingFailed = true;
                    }
                }
                if (children != null && childIndex < children.length) {
                    return children[childIndex++];
                }
                // The directory comes after all its entries, exactly once, and then null marks the
                // end.
                if (!rootVisited) {
                    rootVisited = true;
                    return root;
                }
                return null;
            }
        }
    }
}
