/*
 * Lazily walks a file tree as a Kotlin sequence. Each iterator keeps a stack of walk nodes: the
 * top node hands out files, a subdirectory it yields gets its own node pushed, and an exhausted
 * node is popped so its parent resumes. The constructor fixes the direction to bottom-up, so each
 * directory comes after everything inside it.
 */
package app.files;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.AbstractIterator;
import kotlin.io.FileWalkDirection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

public final class FileTreeWalk implements Sequence<File> {
    public final FileWalkDirection direction;
    public final File root;

    public abstract static class DirectoryNode extends WalkNode {
        public DirectoryNode(File file) {
            super(file);
        }
    }

    /**
     * root is the file the node stands for; the walk compares each yielded file with it to tell
     * the node's own entry from one of its children.
     */
    public abstract static class WalkNode {
        public final File root;

        public WalkNode(File file) {
            Intrinsics.checkNotNullParameter(file, "root");
            this.root = file;
        }

        /** Returns the next file of this node, or null once it has none left. */
        public abstract File nextFile();
    }

    public FileTreeWalk(File file) {
        this.root = file;
        this.direction = FileWalkDirection.BOTTOM_UP;
    }

    @Override
    public final Iterator<File> iterator() {
        // Each call builds a new iterator with its own stack, so separate walks of one
        // FileTreeWalk do not share progress.
        return new FileIterator();
    }

    public final class FileIterator extends AbstractIterator<File> {
        public final ArrayDeque<WalkNode> stack;

        public FileIterator() {
            this.stack = new ArrayDeque<>();
            // A directory gets a node of the walk's direction, a plain file gets a node that
            // yields it once, and anything else, such as a missing path, ends the iteration at
            // once.
            if (root.isDirectory()) {
                stack.push(createNode(root));
            } else if (root.isFile()) {
                stack.push(new SingleFileNode(root));
            } else {
                done();
            }
        }

        @Override
        protected void computeNext() {
            File f = gotoNext();
            if (f != null) setNext(f); else done();
        }

        private File gotoNext() {
            while (true) {
                WalkNode top = stack.peek();
                if (top == null) return null;
                File file = top.nextFile();
                if (file == null) { stack.pop(); continue; }
                // For bottom-up with root d holding file f and subdirectory s holding g: d's node
                // yields f, which is returned; then s, which is pushed; s's node yields g, which
                // is returned, then s, which equals its root and is returned; s's node is then
                // popped, and finally d is returned.
                if (file.equals(top.root) || !file.isDirectory()) return file;
                stack.push(createNode(file));
            }
        }

        public final DirectoryNode createNode(File file) {
            // This depends on the declaration order of FileWalkDirection (0 top-down, 1 bottom-up);
            // reordering it swaps the node types, and any other ordinal throws.
            int ordinal = direction.ordinal();
            if (ordinal == 0) {
                return new TopDownDirectoryNode(file);
            }
            if (ordinal == 1) {
                return new BottomUpDirectoryNode(file);
            }
            throw new NoWhenBranchMatchedException();
        }

        public final class SingleFileNode extends WalkNode {
            public boolean visited;

            public SingleFileNode(File file) {
                super(file);
            }

            @Override
            public final File nextFile() {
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
                Intrinsics.checkNotNullParameter(file, "rootDir");
            }

            @Override
            public final File nextFile() {
                if (!visited) {
                    visited = true;
                    return root;
                }
                // Children are listed on the second call, after the directory itself has been
                // returned; a null listing or an empty array ends the node with no children.
                if (children != null && childIndex >= children.length) {
                    return null;
                }
                if (children == null) {
                    children = root.listFiles();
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
                Intrinsics.checkNotNullParameter(file, "rootDir");
            }

            @Override
            public final File nextFile() {
                // listingFailed stops listFiles from being retried after a null result; the
                // directory itself is still yielded after its children, or alone.
                if (!listingFailed && children == null) {
                    children = root.listFiles();
                    if (children == null) {
                        listingFailed = true;
                    }
                }
                if (children != null && childIndex < children.length) {
                    return children[childIndex++];
                }
                // The directory is yielded once, last; after that, null tells the walk to pop this
                // node.
                if (!rootVisited) {
                    rootVisited = true;
                    return root;
                }
                return null;
            }
        }
    }
}
