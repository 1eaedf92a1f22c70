package app.lexer;

import app.commands.CommandRegistry;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for the script language. It also expands escape sequences and %name% variable
 * placeholders in text.
 */
public final class TemplateParser implements TemplateParserConstants, TemplateParserTreeConstants {
    private ParseStack parseStack = new ParseStack();
    private static final DecimalFormat numberFormat = new DecimalFormat(
            "#.####",
            DecimalFormatSymbols.getInstance(Locale.ENGLISH)
    );
    private Pattern placeholderPattern = Pattern.compile("[%]([$._~a-zA-Z0-9]+)[%]");
    private final Matcher placeholderMatcher;

    LabelNode jumpTarget = null;

    Hashtable<String, LabelNode> labels;
    protected Object[] values;

    protected Integer lastIndex;
    volatile boolean ready;
    private volatile boolean suspended;

    public String scriptText;

    public final RootNode getRoot() {
        return (RootNode) this.parseStack.nodes.get(0);
    }

    public final synchronized void setSuspended(boolean value) {
        this.suspended = value;
    }

    public final synchronized boolean isActive() {
        return !this.suspended;
    }

    public final synchronized void markReady() {
        if (!this.suspended) {
            this.ready = true;
        }
    }

    public final synchronized boolean isReady() {
        return this.ready;
    }

    private DfaLexer tokenStream;

    private Token tokenHead;

    private Token lookahead;

    private int nextType;
    private Token speculativeCursor;
    private Token speculativeMark;
    private int lookaheadLimit;
    private boolean speculating;
    private boolean speculationResult;

    private int position;
    private final int[] failurePositions;
    private static int[] expectedKindsLow = { 0, 3145728, 8388608, 16777216, 0, 0, 0, 0, 0, 0, -1572597760, -1576792064, 570691584, 266240, 3719296, 65, 64, 0, 0, 1024, 2048, 64 };
    private static int[] expectedKindsHigh = { 8, 0, 0, 0, 1152, 1152, 816, 816, 6144, 6144, 69632, 0, 0, 0, 0, 0, 0, 4, 8192, 0, 0, 0 };

    private final MemoEntry[] memo;
    private boolean recording;
    private int memoCounter;
    private final BacktrackSignal backtrackSignal;
    private List<int[]> errorSequences;
    private int[] errorBuffer;
    private int expectedType;
    private int[] pathBuffer;
    private int pathLength;

    public TemplateParser(CharInput source) {
        this.placeholderMatcher = this.placeholderPattern.matcher("");
        this.labels = new Hashtable<>();
        this.values = new Object[1024];
        this.lastIndex = -1;
        this.ready = false;
        this.suspended = false;
        this.scriptText = null;
        this.speculating = false;
        this.failurePositions = new int[22];
        this.memo = new MemoEntry[11];
        this.recording = false;
        this.memoCounter = 0;
        this.backtrackSignal = new BacktrackSignal();
        this.errorSequences = new ArrayList<>();
        this.expectedType = -1;
        this.pathBuffer = new int[100];
        this.tokenStream = new DfaLexer(source);
        this.tokenHead = new Token();
        this.nextType = -1;
        this.position = 0;
        for (int i = 0; i < 22; i++) {
            this.failurePositions[i] = -1;
        }
        for (int i = 0; i < this.memo.length; i++) {
            this.memo[i] = new MemoEntry();
        }
    }

    /**
     * Checks whether the next token (or the one after it, when the next one has type 45)
     * names a registered command. If it does, that token is retyped to 50.
     */
    private boolean isCommandToken() {
        Token tk;

        if((tk = this.peekToken(1)).kind == 0 ||
           tk.kind == 6  ||
           tk.kind == 10 ||
           tk.kind == 11 ||
           tk.kind == 16 ||
           tk.kind == 9
        ) {
            return false;
        } else if(tk.kind == 45) {
            tk = this.peekToken(2);
        }
        try {
            if(CommandRegistry.hasCommand(tk.image.toLowerCase())) {
                tk.kind = 50;
                return true;
            }
            return false;
        } catch (CommandException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Drops every token that was read ahead of the current one (special tokens included),
     * pushes their text back into the input and sets the lexer's state to 1.
     */
    private boolean flattenTokens() {
        if (this.tokenHead != null && 1 != this.tokenStream.state) {
            Token copyHead = new Token();
            Token copyTail = copyHead;
            copyHead.next = null;
            while (this.tokenHead.next != null) {
                Token token;
                for (token = this.tokenHead; token.next != null && token.next.next != null; token = token.next) {}
                copyTail.next = token.next;
                copyTail = token.next;
                if (token.next.specialToken != null) {
                    Token current = token.next.specialToken;
                    while (current != null) {
                        copyTail.next = current;
                        copyTail = current;
                        copyTail.next = null;
                        current = current.specialToken;
                    }
                }
                token.next = null;

            }
            while (copyHead.next != null) {
                this.tokenStream.input.backup(copyHead.next.image.length());
                copyHead.next = copyHead.next.next;
            }
            this.nextType = -1;
            this.tokenStream.state = 1;
        }
        return true;
    }

    /**
     * Returns false when the next token is a section token (type 51) whose text equals
     * {@link #scriptText}, true otherwise.
     */
    private boolean isTemplateClosing() {
        Token tk;
        this.flattenTokens();
        if ((tk = this.peekToken(1)).kind != 51 || !tk.image.equals(this.scriptText)) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the escape sequences of the message and replaces every %name% placeholder
     * of a registered variable with its value. A byte[] value is returned as it is.
     */
    public final Object expandTemplate(String message) {
        int prev;
        StringBuilder template = new StringBuilder();
        /*
         * A backslash followed by a known escape character is replaced by the character it
         * stands for; an escaped percent sign is kept as 'æ' so that it is not taken as a placeholder.
         */
        for (int cursor = 0; cursor < message.length(); cursor++) {

            char curr = message.charAt(cursor);
            char next = (cursor+1 < message.length() ? message.charAt(cursor+1) : '\u0000');

            if (curr == '\\') {
                switch (next) {
                    case '=' : {
                        template.append('=');
                        cursor++;
                        continue;
                    }
                    case 'n' : {
                        template.append('\n');
                        cursor++;
                        continue;
                    }
                    case 'f' : {
                        template.append('\f');
                        cursor++;
                        continue;
                    }
                    case 'r' : {
                        template.append('\r');
                        cursor++;
                        continue;
                    }
                    case '\\' : {
                        template.append('\\');
                        cursor++;
                        continue;
                    }
                    case 't' : {
                        template.append('\t');
                        cursor++;
                        continue;
                    }
                    case '%' : {
                        template.append('æ');
                        cursor++;
                        continue;
                    }
                    default : {
                        template.append(curr);
                        continue;
                    }
                }
            }

            template.append(curr);
        }
        this.placeholderMatcher.reset(template);
        prev = 0;
        String name;
        while (this.placeholderMatcher.find(prev)) {
            String template_value = "";
            name = this.placeholderMatcher.group(1);

            if (CommandRegistry.getVariableNames().contains(name.toLowerCase())) {
                Object expansion = CommandRegistry.getVariable(name).value;
                if(expansion instanceof String) {
                    template_value = ((String)expansion).replaceAll("%", "æ");
                } else if (expansion instanceof BigInteger) {
                    template_value = String.format(Locale.ENGLISH, "%d", expansion);
                } else if (expansion instanceof BigDecimal) {
                    template_value = numberFormat.format(expansion);
                } else if (expansion instanceof Boolean) {
                    template_value = ((Boolean)expansion).toString();
                } else if (expansion instanceof byte[]) {
                    return expansion;
                }
                template.replace(this.placeholderMatcher.start(), this.placeholderMatcher.end(), template_value);
                prev = 0;
            } else {
                prev = this.placeholderMatcher.end()-1;
            }
        }
        // Restore the escaped percent signs
        return template.toString().replaceAll("æ", "%");
    }

    public final void parseScript() throws ParseException {
        RootNode node = new RootNode(this);
        boolean completed = false;
        this.parseStack.openMark();
        node.start(this.peekToken(1));
        try {
            this.parseStatements();
            this.consume(0);
            completed = true;
        } finally {
            if (completed) {
                this.parseStack.finish(node);
                node.endToken = this.peekToken(0);
            } else {
                this.parseStack.discard();
            }
        }
    }

    private void parseDeclaredVariable(int type) throws ParseException {
        String varname = this.parseName();
        VariableNode node = new VariableNode(this);
        boolean closed = false;
        this.parseStack.openMark();
        node.start(this.peekToken(1));
        try {
            this.parseStack.finish(node, 1);
            closed = true;
            node.endToken = this.peekToken(0);
            node.type = type;
            node.name = varname;
        } finally {
            if (!closed) {
                this.parseStack.finish(node, 1);
                node.endToken = this.peekToken(0);
            }
        }
    }

    private void parseSection() throws ParseException {
        this.flattenTokens();
        Token sectionToken = this.consume(51);
        SectionNode node = new SectionNode(this);
        boolean closed = false;
        this.parseStack.openMark();
        node.start(this.peekToken(1));
        try {
            this.parseStack.finish(node);
            closed = true;
            node.endToken = this.peekToken(0);
            node.name = sectionToken.image;
        } finally {
            if (!closed) {
                this.parseStack.finish(node);
                node.endToken = this.peekToken(0);
            }
        }
    }

    private void parseOr() throws ParseException {
        // An operator node starts where its left operand starts, so render covers it all.
        Token first = this.peekToken(1);
        this.parseAnd();
        while (true) {
            switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                case 23: {
                    this.consume(23);
                    OrOp node = new OrOp(this);
                    boolean completed = false;
                    this.parseStack.openMark();
                    node.start(first);
                    try {
                        this.parseAnd();
                        completed = true;
                    } finally {
                        if (completed) {
                            this.parseStack.finish(node, 2);
                            node.endToken = this.peekToken(0);
                        } else {
                            this.parseStack.discard();
                        }
                    }
                    continue;

                }
                default: {
                    this.failurePositions[2] = this.position;
                    return;
                }
            }
        }
    }

    private void parseAnd() throws ParseException {
        // An operator node starts where its left operand starts, so render covers it all.
        Token first = this.peekToken(1);
        this.parseEquality();
        while (true) {
            switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                case 24: {
                    this.consume(24);
                    AndOp node = new AndOp(this);
                    boolean completed = false;
                    this.parseStack.openMark();
                    node.start(first);
                    try {
                        this.parseEquality();
                        completed = true;
                    } finally {
                        if (completed) {
                            this.parseStack.finish(node, 2);
                            node.endToken = this.peekToken(0);
                        } else {
                            this.parseStack.discard();
                        }
                    }
                    continue;
                }
                default: {
                    this.failurePositions[3] = this.position;
                    return;
                }
            }
        }
    }

    private void parseEquality() throws ParseException {
        // An operator node starts where its left operand starts, so render covers it all.
        Token first = this.peekToken(1);
        this.parseComparison();
        while (true) {
            switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                case 39:
                case 42:
                    switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                        case 39: {
                            this.consume(39);
                            EqualOp node = new EqualOp(this);
                            boolean completed = false;
                            this.parseStack.openMark();
                            node.start(first);
                            try {
                                this.parseOperand();
                                completed = true;
                            } finally {
                                if (completed) {
                                    this.parseStack.finish(node, 2);
                                    node.endToken = this.peekToken(0);
                                } else {
                                    this.parseStack.discard();
                                }
                            }
                            continue;
                        }
                        case 42: {
                            this.consume(42);
                            NotEqualOp node = new NotEqualOp(this);
                            boolean completed = false;
                            this.parseStack.openMark();
                            node.start(first);
                            try {
                                this.parseOperand();
                                completed = true;
                            } finally {
                                if (completed) {
                                    this.parseStack.finish(node, 2);
                                    node.endToken = this.peekToken(0);
                                } else {
                                    this.parseStack.discard();
                                }
                            }
                            continue;
                        }
                        default: {
                            this.failurePositions[5] = this.position;
                            this.consume(-1);
                            throw new ParseException();
                        }
                    }
                default: {
                    this.failurePositions[4] = this.position;
                    return;
                }
            }
        }
    }

    private void parseOperand() throws ParseException {
        if (this.predictOperand()) {
            this.parseComparison();
            return;
        }
        this.parseText();
    }

    private void parseComparison() throws ParseException {
        // An operator node starts where its left operand starts, so render covers it all.
        Token first = this.peekToken(1);
        this.parseSum();
        while (true) {
            switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                case 36:
                case 37:
                case 40:
                case 41:
                    switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                        case 36: {
                            this.consume(36);
                            GreaterOp node = new GreaterOp(this);
                            boolean completed = false;
                            this.parseStack.openMark();
                            node.start(first);
                            try {
                                this.parseSum();
                                completed = true;
                            } finally {
                                if (completed) {
                                    this.parseStack.finish(node, 2);
                                    node.endToken = this.peekToken(0);
                                } else {
                                    this.parseStack.discard();
                                }
                            }
                            continue;
                        }
                        case 37: {
                            this.consume(37);
                            LessOp node = new LessOp(this);
                            boolean completed = false;
                            this.parseStack.openMark();
                            node.start(first);
                            try {
                                this.parseSum();
                                completed = true;
                            } finally {
                                if (completed) {
                                    this.parseStack.finish(node, 2);
                                    node.endToken = this.peekToken(0);
                                } else {
                                    this.parseStack.discard();
                                }
                            }
                            continue;
                        }
                        case 40: {
                            this.consume(40);
                            LessEqualOp node = new LessEqualOp(this);
                            boolean completed = false;
                            this.parseStack.openMark();
                            node.start(first);
                            try {
                                this.parseSum();
                                completed = true;
                            } finally {
                                if (completed) {
                                    this.parseStack.finish(node, 2);
                                    node.endToken = this.peekToken(0);
                                } else {
                                    this.parseStack.discard();
                                }
                            }
                            continue;
                        }
                        case 41: {
                            this.consume(41);
                            GreaterEqualOp node = new GreaterEqualOp(this);
                            boolean completed = false;
                            this.parseStack.openMark();
                            node.start(first);
                            try {
                                this.parseSum();
                                completed = true;
                            } finally {
                                if (completed) {
                                    this.parseStack.finish(node, 2);
                                    node.endToken = this.peekToken(0);
                                } else {
                                    this.parseStack.discard();
                                }
                            }
                            continue;
                        }
                        default: {
                            this.failurePositions[7] = this.position;
                            this.consume(-1);
                            throw new ParseException();
                        }
                    }
                default: {
                    this.failurePositions[6] = this.position;
                    return;
                }
            }
        }
    }

    private void parseSum() throws ParseException {
        // An operator node starts where its left operand starts, so render covers it all.
        Token first = this.peekToken(1);
        this.parseProduct();
        while (true) {
            switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                case 43:
                case 44:
                    switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                        case 43: {
                            this.consume(43);
                            AddOp node = new AddOp(this);
                            boolean completed = false;
                            this.parseStack.openMark();
                            node.start(first);
                            try {
                                this.parseProduct();
                                completed = true;
                            } finally {
                                if (completed) {
                                    this.parseStack.finish(node, 2);
                                    node.endToken = this.peekToken(0);
                                } else {
                                    this.parseStack.discard();
                                }
                            }
                            continue;
                        }
                        case 44: {
                            this.consume(44);
                            SubtractOp node = new SubtractOp(this);
                            boolean completed = false;
                            this.parseStack.openMark();
                            node.start(first);
                            try {
                                this.parseProduct();
                                completed = true;
                            } finally {
                                if (completed) {
                                    this.parseStack.finish(node, 2);
                                    node.endToken = this.peekToken(0);
                                } else {
                                    this.parseStack.discard();
                                }
                            }
                            continue;
                        }
                        default: {
                            this.failurePositions[9] = this.position;
                            this.consume(-1);
                            throw new ParseException();
                        }
                    }
                default: {
                    this.failurePositions[8] = this.position;
                    return;
                }
            }
        }
    }

    private void parseProduct() throws ParseException {
        // An operator node starts where its left operand starts, so render covers it all.
        Token first = this.peekToken(1);
        this.parseUnary();
        while (this.predictMore()) {
            if (this.predictBinding()) {
                this.consume(45);
                Multiply node = new Multiply(this);
                boolean completed = false;
                this.parseStack.openMark();
                node.start(first);
                try {
                    this.parseUnary();
                    completed = true;
                } finally {
                    if (completed) {
                        this.parseStack.finish(node, 2);
                        node.endToken = this.peekToken(0);
                    } else {
                        this.parseStack.discard();
                    }
                }
                continue;

            } else if ((this.peekToken(1)).kind == 46 &&
                    (this.peekToken(2)).kind != 46) {
                this.consume(46);
                DivideOp node = new DivideOp(this);
                boolean completed = false;
                this.parseStack.openMark();
                node.start(first);
                try {
                    this.parseUnary();
                    completed = true;
                } finally {
                    if (completed) {
                        this.parseStack.finish(node, 2);
                        node.endToken = this.peekToken(0);
                    } else {
                        this.parseStack.discard();
                    }
                }
                continue;

            } else if (this.predictPostfix()) {
                this.consume(47);
                ModOp node = new ModOp(this);
                boolean completed = false;
                this.parseStack.openMark();
                node.start(first);
                try {
                    this.parseUnary();
                    completed = true;
                } finally {
                    if (completed) {
                        this.parseStack.finish(node, 2);
                        node.endToken = this.peekToken(0);
                    } else {
                        this.parseStack.discard();
                    }
                }
                continue;

            }
            this.consume(-1);
            throw new ParseException();
        }
    }

    private void parseUnary() throws ParseException {
        // A NOT or minus node starts at its operator, so render covers it all.
        Token first = this.peekToken(1);
        switch (this.nextType == -1 ? this.peekType() : this.nextType) {
            case 12:
            case 18:
            case 25:
            case 29:
            case 31:
            case 48: {
                this.parsePrimary();
                return;
            }
            case 22: {
                this.consume(22);
                NotNode node = new NotNode(this);
                boolean completed = false;
                this.parseStack.openMark();
                node.start(first);
                try {
                    this.parseUnary();
                    completed = true;
                } finally {
                    if (completed) {
                        this.parseStack.finish(node, 1);
                        node.endToken = this.peekToken(0);
                    } else {
                        this.parseStack.discard();
                    }
                }
                return;
            }
            case 44: {
                this.consume(44);
                NegateNode node = new NegateNode(this);
                boolean completed = false;
                this.parseStack.openMark();
                node.start(first);
                try {
                    this.parseUnary();
                    completed = true;
                } finally {
                    if (completed) {
                        this.parseStack.finish(node, 1);
                        node.endToken = this.peekToken(0);
                    } else {
                        this.parseStack.discard();
                    }
                }
                return;
            }
            default: {
                this.failurePositions[10] = this.position;
                this.consume(-1);
                throw new ParseException();
            }
        }
    }

    private void parsePrimary() throws ParseException {
        switch (this.nextType == -1 ? this.peekType() : this.nextType) {
            case 12:
            case 18:
            case 25:
            case 29: {
                this.parseValue();
                return;
            }
            case 31: {
                this.parseName();
                return;
            }
            default: {
                this.failurePositions[11] = this.position;
                if (this.predictGroup()) {
                    this.consume(48);
                    this.parseOr();
                    this.consume(49);
                    return;
                }
                this.consume(-1);
                throw new ParseException();
            }
        }
    }

    private String parseName() throws ParseException {
        VariableRef node = new VariableRef(this);
        boolean closed = false;
        this.parseStack.openMark();
        node.start(this.peekToken(1));
        try {
            Token nameToken = this.consume(31);
            this.parseStack.finish(node);
            closed = true;
            node.endToken = this.peekToken(0);
            node.name = nameToken.image;
            return nameToken.image;
        } finally {
            if (!closed) {
                this.parseStack.finish(node);
                node.endToken = this.peekToken(0);
            }
        }
    }

    private void parseValue() throws ParseException {
        switch (this.nextType == -1 ? this.peekType() : this.nextType) {
            case 12:
            case 18: {
                this.parseConstant();
                return;
            }
            case 25: {
                IntegerLiteral node = new IntegerLiteral(this);
                boolean closed = false;
                this.parseStack.openMark();
                node.start(this.peekToken(1));
                try {
                    Token valueToken = this.consume(25);
                    this.parseStack.finish(node);
                    closed = true;
                    node.endToken = this.peekToken(0);
                    node.text = valueToken.image;
                    return;
                } finally {
                    if (!closed) {
                        this.parseStack.finish(node);
                        node.endToken = this.peekToken(0);
                    }
                }
            }
            case 29: {
                this.parseNumber();
                return;
            }
            default: {
                this.failurePositions[12] = this.position;
                this.consume(-1);
                throw new ParseException();
            }
        }
    }

    private void parseNumber() throws ParseException {
        DecimalLiteral node = new DecimalLiteral(this);
        boolean closed = false;
        this.parseStack.openMark();
        node.start(this.peekToken(1));
        try {
            Token valueToken = this.consume(29);
            this.parseStack.finish(node);
            closed = true;
            node.endToken = this.peekToken(0);
            node.text = valueToken.image;
        } finally {
            if (!closed) {
                this.parseStack.finish(node);
                node.endToken = this.peekToken(0);
            }
        }
    }

    private void parseConstant() throws ParseException {
        switch (this.nextType == -1 ? this.peekType() : this.nextType) {
            case 12: {
                FalseLiteral node = new FalseLiteral(this);
                this.parseStack.openMark();
                node.start(this.peekToken(1));
                try {
                    this.consume(12);
                } finally {
                    this.parseStack.finish(node);
                    node.endToken = this.peekToken(0);
                }
                return;
            }
            case 18: {
                TrueNode node = new TrueNode(this);
                this.parseStack.openMark();
                node.start(this.peekToken(1));
                try {
                    this.consume(18);
                } finally {
                    this.parseStack.finish(node);
                    node.endToken = this.peekToken(0);
                }
                return;
            }
            default: {
                this.failurePositions[13] = this.position;
                this.consume(-1);
                throw new ParseException();
            }
        }
    }

    private void parseText() throws ParseException {
        if (this.predictSuffix()) {
            SectionNode node = new SectionNode(this);
            boolean closed = false;
            this.parseStack.openMark();
            node.start(this.peekToken(1));
            try {
                this.parseStack.finish(node);
                closed = true;
                node.endToken = this.peekToken(0);
                node.name = "";
                return;
            } finally {
                if (!closed) {
                    this.parseStack.finish(node);
                    node.endToken = this.peekToken(0);
                }
            }
        }
        if (this.predictAssign()) {
            this.parseSection();
            return;
        }
        this.consume(-1);
        throw new ParseException();
    }

    private void parseStatement() throws ParseException {
        switch (this.nextType == -1 ? this.peekType() : this.nextType) {
            case 7: {
                LabelNode node = new LabelNode(this);
                boolean open = true;
                this.parseStack.openMark();
                node.start(this.peekToken(1));
                try {
                    this.consume(7);
                    String name = this.parseName();
                    this.parseStack.finish(node, 1);
                    open = false;
                    node.endToken = this.peekToken(0);
                    node.setName(name);
                    return;
                } catch (Throwable ex) {
                    if (open) {
                        this.parseStack.discard();
                        open = false;
                    } else {
                        this.parseStack.popNode();
                    }
                    throw ex;
                } finally {
                    if (open) {
                        this.parseStack.finish(node, 1);
                        node.endToken = this.peekToken(0);
                    }
                }
            }
            case 14: {
                GotoStatement node = new GotoStatement(this);
                boolean completed = false;
                this.parseStack.openMark();
                node.start(this.peekToken(1));
                try {
                    this.consume(14);
                    this.parseSection();
                    completed = true;
                } finally {
                    if (completed) {
                        this.parseStack.finish(node, 1);
                        node.endToken = this.peekToken(0);
                    } else {
                        this.parseStack.discard();
                    }
                }
                return;
            }
            case 15: {
                IfStatement node = new IfStatement(this);
                boolean open = true;
                this.parseStack.openMark();
                node.start(this.peekToken(1));
                int branchCount = 1;
                boolean hasElse = false;
                try {
                    this.consume(15);
                    this.parseOr();
                    this.consume(6);
                    this.parseStatements();
                    while (true) {
                        switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                            case 10: {
                                this.consume(10);
                                this.parseOr();
                                this.consume(6);
                                this.parseStatements();
                                branchCount++;
                                continue;
                            }
                            default: {
                                this.failurePositions[19] = this.position;
                                switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                                    case 11: {
                                        this.consume(11);
                                        this.consume(6);
                                        this.parseStatements();
                                        hasElse = true;
                                        break;
                                    }
                                    default: {
                                        this.failurePositions[20] = this.position;
                                        break;
                                    }
                                }
                                this.consume(16);
                                this.parseStack.finish(node);
                                open = false;
                                node.endToken = this.peekToken(0);
                                node.branchCount = branchCount;
                                node.hasElse = hasElse;
                                return;
                            }
                        }
                    }
                } catch (Throwable ex) {
                    if (open) {
                        this.parseStack.discard();
                        open = false;
                    } else {
                        this.parseStack.popNode();
                    }
                    throw ex;
                } finally {
                    if (open) {
                        this.parseStack.finish(node);
                        node.endToken = this.peekToken(0);
                    }
                }
            }
            case 19: {
                WhileNode node = new WhileNode(this);
                boolean completed = false;
                this.parseStack.openMark();
                node.start(this.peekToken(1));
                try {
                    this.consume(19);
                    this.parseOr();
                    switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                        case 6: {
                            this.consume(6);
                            break;
                        }
                        default: {
                            this.failurePositions[21] = this.position;
                            break;
                        }
                    }
                    this.consume(8);
                    this.consume(6);
                    this.parseStatements();
                    this.consume(9);
                    completed = true;
                } finally {
                    if (completed) {
                        this.parseStack.finish(node);
                        node.endToken = this.peekToken(0);
                    } else {
                        this.parseStack.discard();
                    }
                }
                return;
            }
            case 20:
            case 21: {
                DeclarationNode node = new DeclarationNode(this);
                boolean completed = false;
                this.parseStack.openMark();
                node.start(this.peekToken(1));
                try {
                    int declaredType;
                    switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                        case 20: {
                            declaredType = this.consume(20).kind;
                            break;
                        }
                        case 21: {
                            declaredType = this.consume(21).kind;
                            break;
                        }
                        default: {
                            this.failurePositions[1] = this.position;
                            this.consume(-1);
                            throw new ParseException();
                        }
                    }
                    this.parseDeclaredVariable(declaredType);
                    declarations:
                    while (true) {
                        switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                            case 35: {
                                this.consume(35);
                                this.parseDeclaredVariable(declaredType);
                                continue;
                            }
                            default: {
                                this.failurePositions[0] = this.position;
                                break declarations;
                            }
                        }
                    }
                    completed = true;
                } finally {
                    if (completed) {
                        this.parseStack.finish(node);
                        node.endToken = this.peekToken(0);
                    } else {
                        this.parseStack.discard();
                    }
                }
                return;
            }
            default: {
                this.failurePositions[14] = this.position;
                if (this.predictAtom()) {
                    switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                        case 34: {
                            this.consume(34);
                            this.parseName();
                            this.consume(39);
                            AssignmentNode node = new AssignmentNode(this);
                            boolean completed = false;
                            this.parseStack.openMark();
                            node.start(this.peekToken(1));
                            try {
                                if (this.predictStatement()) {
                                    this.parseOr();
                                } else {
                                    this.parseText();
                                }
                                completed = true;
                            } finally {
                                if (completed) {
                                    this.parseStack.finish(node, 2);
                                    node.endToken = this.peekToken(0);
                                } else {
                                    this.parseStack.discard();
                                }
                            }
                            return;
                        }
                        default: {
                            this.failurePositions[17] = this.position;
                            if (this.isCommandToken()) {
                                CommandNode node = new CommandNode(this);
                                boolean completed = false;
                                this.parseStack.openMark();
                                node.start(this.peekToken(1));
                                try {
                                    switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                                        case 45: {
                                            this.consume(45);
                                            node.negated = true;
                                            break;
                                        }
                                        default: {
                                            this.failurePositions[18] = this.position;
                                            break;
                                        }
                                    }
                                    node.name = this.consume(50).image;
                                    this.parseText();
                                    completed = true;
                                } finally {
                                    if (completed) {
                                        this.parseStack.finish(node, 1);
                                        node.endToken = this.peekToken(0);
                                    } else {
                                        this.parseStack.discard();
                                    }
                                }
                                return;
                            }
                            if ((this.peekToken(1)).image.matches("%[^%]+%") &&
                                    this.isTemplateClosing()) {
                                Token sectionToken = this.consume(51);
                                SectionNode node = new SectionNode(this);
                                boolean closed = false;
                                this.parseStack.openMark();
                                node.start(this.peekToken(1));
                                try {
                                    this.parseStack.finish(node);
                                    closed = true;
                                    node.endToken = this.peekToken(0);
                                    node.name = sectionToken.image;
                                    return;
                                } finally {
                                    if (!closed) {
                                        this.parseStack.finish(node);
                                        node.endToken = this.peekToken(0);
                                    }
                                }
                            }
                            this.consume(-1);
                            throw new ParseException();
                        }
                    }
                }
                this.consume(-1);
                throw new ParseException();
            }
        }
    }

    private void parseStatements() throws ParseException {
        StatementListNode statements = new StatementListNode(this);
        boolean completed = false;
        this.parseStack.openMark();
        statements.start(this.peekToken(1));
        try {
            while(this.predictLoop()) {
                switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                    case 6: {
                        this.consume(6);
                        continue;
                    }
                    default: {
                        this.failurePositions[16] = this.position;
                        if (this.predictCase()) {
                            this.parseStatement();
                            switch (this.nextType == -1 ? this.peekType() : this.nextType) {
                                case 0: {
                                    this.consume(0);
                                    continue;
                                }
                                case 6: {
                                    this.consume(6);
                                    continue;
                                }
                                default: {
                                    this.failurePositions[15] = this.position;
                                    this.consume(-1);
                                    throw new ParseException();
                                }
                            }
                        }

                        this.consume(-1);
                        throw new ParseException();
                    }
                }
            }
            completed = true;
        } finally {
            if (completed) {
                this.parseStack.finish(statements);
                statements.endToken = this.peekToken(0);
            } else {
                this.parseStack.discard();
            }
        }
    }

    /*
     * Syntactic lookahead: each predict method scans ahead from the current token without
     * consuming anything and remembers where the scan started.
     */

    private boolean predictStatement() {
        this.lookaheadLimit = Integer.MAX_VALUE;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchBlockBody();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(0, Integer.MAX_VALUE);
        }
    }

    private boolean predictOperand() {
        this.lookaheadLimit = Integer.MAX_VALUE;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchTerminalRun();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(1, Integer.MAX_VALUE);
        }
    }

    private boolean predictMore() {
        this.lookaheadLimit = 1;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchTailChain();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(2, 1);
        }
    }

    private boolean predictBinding() {
        this.lookaheadLimit = 2;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchAtomStart();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(3, 2);
        }
    }

    private boolean predictPostfix() {
        this.lookaheadLimit = 2;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchCallTail();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(4, 2);
        }
    }

    private boolean predictGroup() {
        this.lookaheadLimit = Integer.MAX_VALUE;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchStatementEnd();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(5, Integer.MAX_VALUE);
        }
    }

    private boolean predictSuffix() {
        this.lookaheadLimit = Integer.MAX_VALUE;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchEmptyExpr();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(6, Integer.MAX_VALUE);
        }
    }

    private boolean predictAssign() {
        this.lookaheadLimit = 1;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchAssignOrStatement();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(7, 1);
        }
    }

    private boolean predictAtom() {
        this.lookaheadLimit = 1;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchExpression();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(8, 1);
        }
    }

    private boolean predictLoop() {
        this.lookaheadLimit = 1;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchNewlineStatement();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(9, 1);
        }
    }

    private boolean predictCase() {
        this.lookaheadLimit = 1;
        this.speculativeCursor = this.tokenHead;
        this.speculativeMark = this.tokenHead;
        try {
            return !this.matchStatementList();
        } catch (BacktrackSignal ex) {
            return true;
        } finally {
            this.memoize(10, 1);
        }
    }

    /*
     * The match methods below return true when the input at the lookahead cursor does NOT match.
     */

    private boolean matchPairBlock() {
        Token mark = this.speculativeCursor;
        if(this.matchToken(43) ? true :
           this.matchRepeatedGroup() ? true :
           false
        ) {
            this.speculativeCursor = mark;
            if (this.matchToken(44) ? true :
                this.matchRepeatedGroup() ? true :
                false
            ) {
                return true;
            }
        }
        return false;
    }

    private boolean matchRepeatedGroup() {
        if (this.matchPrimaryChain()) {
            return true;
        } else {

            Token mark;

            for (mark = this.speculativeCursor;
                 !this.matchTailChain(); mark = this.speculativeCursor) {}
            this.speculativeCursor = mark;
            return false;
        }
    }

    private boolean matchGotoKeyword() {
        if (this.matchToken(14)) {
            return true;
        }
        return false;
    }

    private boolean matchTailChain() {
        Token mark = this.speculativeCursor;
        if (this.matchAtomStart()) {
            this.speculativeCursor = mark;
            this.speculating = true;
            this.speculationResult = this.peekToken(1).kind == 46 &&
                    this.peekToken(2).kind != 46;
            this.speculating = false;
            if (!this.speculationResult || this.matchDotTail()) {
                this.speculativeCursor = mark;
                if (this.matchCallTail()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchAtomStart() {
        if (this.matchToken(45)) {
            return true;
        } else {

            if (this.matchPrimaryChain()) {
                return true;
            }
        }
        return false;
    }

    private boolean matchDotTail() {
        if (this.matchToken(46)) {
            return true;
        } else {

            if (this.matchPrimaryChain()) {
                return true;
            }
        }
        return false;
    }

    private boolean matchCallTail() {
        if (this.matchToken(47)) {
            return true;
        } else {

            if (this.matchPrimaryChain()) {
                return true;
            }
        }
        return false;
    }

    private boolean matchNewlineStatement() {
        Token mark = this.speculativeCursor;
        if (this.matchToken(6)) {
            this.speculativeCursor = mark;
            if (this.matchStatementList()) {
                return true;
            }
        }
        return false;
    }

    private boolean matchStatementList() {
        if (this.matchStatementStart()) {
            return true;
        }
        return false;
    }

    private boolean matchPrimaryChain() {
        Token mark = this.speculativeCursor;
        if (this.matchNegatePrefix()) {
            this.speculativeCursor = mark;
            if (this.matchParenPrefix()) {
                this.speculativeCursor = mark;
                if (this.matchPrimaryAlternative()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchNegatePrefix() {
        if (this.matchToken(22)) {
            return true;
        }
        if (this.matchPrimaryChain()) {
            return true;
        }
        return false;
    }

    private boolean matchParenPrefix() {
        if (this.matchToken(44)) {
            return true;
        }
        if (this.matchPrimaryChain()) {
            return true;
        }
        return false;
    }

    private boolean matchPrimaryAlternative() {
        if (this.matchPrimary()) {
            return true;
        }
        return false;
    }

    private boolean matchSectionToken() {
        this.speculating = true;
        this.speculationResult = this.flattenTokens();
        this.speculating = false;
        if (!this.speculationResult) {
            return true;
        }
        if (this.matchToken(51)) {
            return true;
        }
        return false;
    }

    private boolean matchPrimary() {
        Token mark = this.speculativeCursor;
        if (this.matchValueAlternative()) {
            this.speculativeCursor = mark;
            if (this.matchNameAlternative()) {
                this.speculativeCursor = mark;
                if (this.matchGroup()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchValueAlternative() {
        if (this.matchValue()) {
            return true;
        }
        return false;
    }

    private boolean matchNameAlternative() {
        if (this.matchNameToken()) {
            return true;
        }
        return false;
    }

    private boolean matchTaggedStatement() {
        Token mark = this.speculativeCursor;
        if (this.matchToken(34)) {
            this.speculativeCursor = mark;
            this.speculating = true;
            this.speculationResult = this.isCommandToken();
            this.speculating = false;
            if (this.speculationResult) {
                Token optionalMark = this.speculativeCursor;
                if (this.matchToken(45)) {
                    this.speculativeCursor = optionalMark;
                }
                if (!this.matchToken(50)) {
                    return false;
                }
            }
            this.speculativeCursor = mark;
            this.speculating = true;
            this.speculationResult = this.peekToken(1).image.matches("%[^%]+%") && this.isTemplateClosing();
            this.speculating = false;
            if (!this.speculationResult || this.matchToken(51)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchGroup() {
        if (this.matchToken(48)) {
            return true;
        }
        if (this.matchBlock()) {
            return true;
        }
        if (this.matchToken(49)) {
            return true;
        }
        return false;
    }

    private boolean matchNameToken() {
        if (this.matchToken(31)) {
            return true;
        }
        return false;
    }

    private boolean matchStatementEnd() {
        if (this.matchToken(48)) {
            return true;
        }
        if (this.matchPrimary()) {
            return true;
        }
        return false;
    }

    private boolean matchBlockBody() {
        if (this.matchBlockAlternative()) {
            return true;
        }
        Token mark = this.speculativeCursor;
        if (this.matchToken(6)) {
            this.speculativeCursor = mark;
            if (this.matchToken(0)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchValue() {
        Token mark = this.speculativeCursor;
        if (this.matchIntegerToken()) {
            this.speculativeCursor = mark;
            if (this.matchNumberAlternative()) {
                this.speculativeCursor = mark;
                if (this.matchConstantAlternative()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchIntegerToken() {
        if (this.matchToken(25)) {
            return true;
        }
        return false;
    }

    private boolean matchBlockAlternative() {
        if (this.matchBlock()) {
            return true;
        }
        return false;
    }

    private boolean matchNumberAlternative() {
        if (this.matchNumberToken()) {
            return true;
        }
        return false;
    }

    private boolean matchConstantAlternative() {
        if (this.matchConstant()) {
            return true;
        }
        return false;
    }

    private boolean matchBlock() {
        if (this.matchSequence()) {
            return true;
        }
        Token mark;
        for (mark = this.speculativeCursor;
             !this.matchBlockTail(); mark = this.speculativeCursor) {}
        this.speculativeCursor = mark;
        return false;
    }

    private boolean matchBlockTail() {
        if (this.matchToken(23)) {
            return true;
        }
        if (this.matchSequence()) {
            return true;
        }
        return false;
    }

    private boolean matchNumberToken() {
        if (this.matchToken(29)) {
            return true;
        }
        return false;
    }

    private boolean matchSequence() {
        if (this.matchCondition()) {
            return true;
        }
        Token mark;
        for (mark = this.speculativeCursor;
             !this.matchSequenceTail(); mark = this.speculativeCursor) {}
        this.speculativeCursor = mark;
        return false;
    }

    private boolean matchIfKeyword() {
        if (this.matchToken(15)) {
            return true;
        }
        return false;
    }

    private boolean matchSequenceTail() {
        if (this.matchToken(24)) {
            return true;
        }
        if (this.matchCondition()) {
            return true;
        }
        return false;
    }

    private boolean matchConstant() {
        Token mark = this.speculativeCursor;
        if (this.matchTrueToken()) {
            this.speculativeCursor = mark;
            if (this.matchFalseToken()) {
                return true;
            }
        }
        return false;
    }

    private boolean matchTrueToken() {
        if (this.matchToken(18)) {
            return true;
        }
        return false;
    }

    private boolean matchCondition() {
        if (this.matchTerm()) {
            return true;
        }
        Token mark;
        for (mark = this.speculativeCursor;
             !this.matchConditionTail(); mark = this.speculativeCursor) {}
        this.speculativeCursor = mark;
        return false;
    }

    private boolean matchFalseToken() {
        if (this.matchToken(12)) {
            return true;
        }
        return false;
    }

    private boolean matchConditionTail() {
        Token mark = this.speculativeCursor;
        if (this.matchEqualTail()) {
            this.speculativeCursor = mark;
            if (this.matchNotEqualTail()) {
                return true;
            }
        }
        return false;
    }

    private boolean matchEqualTail() {
        if (this.matchToken(39)) {
            return true;
        }
        this.matchOptionalTerm();
        return false;
    }

    private boolean matchNotEqualTail() {
        if (this.matchToken(42)) {
            return true;
        }
        this.matchOptionalTerm();
        return false;
    }

    private boolean matchEmptyExpr() {
        Token mark = this.speculativeCursor;
        if (this.matchToken(6)) {
            this.speculativeCursor = mark;
            if (this.matchToken(0)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchOptionalTerm() {
        Token mark = this.speculativeCursor;
        if (this.matchTermAlternative()) {
            this.speculativeCursor = mark;
        }
        return false;
    }

    private boolean matchTermAlternative() {
        if (this.matchTerm()) {
            return true;
        }
        return false;
    }

    private boolean matchWhileKeyword() {
        if (this.matchToken(19)) {
            return true;
        }
        return false;
    }

    private boolean matchAssignOrStatement() {
        if (this.matchSectionToken()) {
            return true;
        }
        return false;
    }

    private boolean matchTerminalRun() {
        if (this.matchTerm()) {
            return true;
        }
        Token mark = this.speculativeCursor;
        // The term must end the line, the condition (and, or), a bracket or a WHILE before its DO;
        // otherwise the rest is text.
        for (int kind : new int[] { 6, 0, 24, 23, 49, 8 }) {
            this.speculativeCursor = mark;
            if (!this.matchToken(kind)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchDeclarationKeyword() {
        Token mark = this.speculativeCursor;
        if (this.matchToken(20)) {
            this.speculativeCursor = mark;
            if (this.matchToken(21)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchStatementStart() {
        Token mark = this.speculativeCursor;
        if (this.matchDeclaration()) {
            this.speculativeCursor = mark;
            if (this.matchLabel()) {
                this.speculativeCursor = mark;
                if (this.matchGoto()) {
                    this.speculativeCursor = mark;
                    if (this.matchIf()) {
                        this.speculativeCursor = mark;
                        if (this.matchWhile()) {
                            this.speculativeCursor = mark;
                            if (this.matchExpression()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean matchDeclaration() {
        if (this.matchDeclarationKeyword()) {
            return true;
        }
        return false;
    }

    private boolean matchTerm() {
        if (this.matchFactor()) {
            return true;
        }
        Token mark;
        for (mark = this.speculativeCursor;
             !this.matchTermTail(); mark = this.speculativeCursor) {}
        this.speculativeCursor = mark;
        return false;
    }

    private boolean matchLabel() {
        if (this.matchLabelKeyword()) {
            return true;
        }
        return false;
    }

    private boolean matchGoto() {
        if (this.matchGotoKeyword()) {
            return true;
        }
        return false;
    }

    private boolean matchIf() {
        if (this.matchIfKeyword()) {
            return true;
        }
        return false;
    }

    private boolean matchWhile() {
        if (this.matchWhileKeyword()) {
            return true;
        }
        return false;
    }

    private boolean matchGreaterTail() {
        if (this.matchToken(36)) {
            return true;
        }
        if (this.matchFactor()) {
            return true;
        }
        return false;
    }

    private boolean matchExpression() {
        if (this.matchTaggedStatement()) {
            return true;
        }
        return false;
    }

    private boolean matchTermTail() {
        Token mark = this.speculativeCursor;
        if (this.matchLessTail()) {
            this.speculativeCursor = mark;
            if (this.matchGreaterTail()) {
                this.speculativeCursor = mark;
                if (this.matchLessEqualTail()) {
                    this.speculativeCursor = mark;
                    if (this.matchGreaterEqualTail()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean matchLessTail() {
        if (this.matchToken(37)) {
            return true;
        }
        if (this.matchFactor()) {
            return true;
        }
        return false;
    }

    private boolean matchLessEqualTail() {
        if (this.matchToken(40)) {
            return true;
        }
        if (this.matchFactor()) {
            return true;
        }
        return false;
    }

    private boolean matchGreaterEqualTail() {
        if (this.matchToken(41)) {
            return true;
        }
        if (this.matchFactor()) {
            return true;
        }
        return false;
    }

    private boolean matchFactor() {
        if (this.matchRepeatedGroup()) {
            return true;
        }
        Token mark;
        for (mark = this.speculativeCursor;
             !this.matchPairBlock(); mark = this.speculativeCursor) {}
        this.speculativeCursor = mark;
        return false;
    }

    private boolean matchLabelKeyword() {
        if (this.matchToken(7)) {
            return true;
        }
        return false;
    }

    /**
     * Consumes the next token if it has the given kind; otherwise throws a ParseException
     * listing the expected tokens.
     */
    private Token consume(int kind) throws ParseException {
        Token previous = this.tokenHead;
        if (this.tokenHead.next != null) {
            this.tokenHead = this.tokenHead.next;
        } else {
            this.tokenHead.next = this.tokenStream.nextToken();
            this.tokenHead = this.tokenHead.next;
        }
        this.nextType = -1;
        if (this.tokenHead.kind == kind) {
            this.position++;
            if (++this.memoCounter > 100) {
                this.memoCounter = 0;
                for (int i = 0; i < this.memo.length; i++) {
                    for (MemoEntry entry = this.memo[i]; entry != null; entry = entry.next) {
                        if (entry.generation < this.position) {
                            entry.firstToken = null;
                        }
                    }
                }
            }
            return this.tokenHead;
        }
        this.tokenHead = previous;
        this.expectedType = kind;
        throw this.buildParseException();
    }

    /**
     * Advances the lookahead cursor by one token and returns true when that token is not
     * of the given kind.
     */
    private boolean matchToken(int kind) {
        if (this.speculativeCursor == this.speculativeMark) {
            this.lookaheadLimit--;
            if (this.speculativeCursor.next == null) {
                Token cursor = this.speculativeCursor;
                Token next = this.tokenStream.nextToken();
                cursor.next = next;
                this.speculativeCursor = next;
                this.speculativeMark = next;
            } else {
                this.speculativeMark = this.speculativeCursor = this.speculativeCursor.next;
            }
        } else {
            this.speculativeCursor = this.speculativeCursor.next;
        }
        if (this.recording) {
            int depth = 0;
            Token token;
            for (token = this.tokenHead; token != null && token != this.speculativeCursor; token = token.next) {
                depth++;
            }
            if (token != null) {
                this.recordPath(kind, depth);
            }
        }
        if (this.speculativeCursor.kind != kind) {
            return true;
        }
        if (this.lookaheadLimit == 0 && this.speculativeCursor == this.speculativeMark) {
            throw this.backtrackSignal;
        }
        return false;
    }

    private Token peekToken(int index) {
        Token token = this.speculating ? this.speculativeCursor : this.tokenHead;
        for (int i = 0; i < index; i++) {
            if (token.next == null) {
                token.next = this.tokenStream.nextToken();
            }
            token = token.next;
        }
        return token;
    }

    private int peekType() {
        this.lookahead = this.tokenHead.next;
        if (this.lookahead == null) {
            this.tokenHead.next = this.tokenStream.nextToken();
            this.nextType = this.tokenHead.next.kind;
            return this.nextType;
        }
        this.nextType = this.lookahead.kind;
        return this.nextType;
    }

    /**
     * Records the token kinds seen along a lookahead path so that they can be reported as
     * expected tokens.
     */
    private void recordPath(int kind, int pos) {
        if (pos >= 100) {
            return;
        }
        if (pos == this.pathLength + 1) {
            this.pathBuffer[this.pathLength++] = kind;
            return;
        }
        if (this.pathLength != 0) {
            this.errorBuffer = new int[this.pathLength];
            for (int i = 0; i < this.pathLength; i++) {
                this.errorBuffer[i] = this.pathBuffer[i];
            }
            for (int[] sequence : this.errorSequences) {
                if (sequence.length == this.errorBuffer.length) {
                    boolean same = true;
                    for (int i = 0; i < this.errorBuffer.length; i++) {
                        if (sequence[i] != this.errorBuffer[i]) {
                            same = false;
                            break;
                        }
                    }
                    if (same) {
                        this.errorSequences.add(this.errorBuffer);
                        break;
                    }
                }
            }
            if (pos != 0) {
                this.pathLength = pos;
                this.pathBuffer[this.pathLength - 1] = kind;
            }
        }
    }

    private ParseException buildParseException() {
        this.errorSequences.clear();
        boolean[] expected = new boolean[52];
        if (this.expectedType >= 0) {
            expected[this.expectedType] = true;
            this.expectedType = -1;
        }
        for (int i = 0; i < 22; i++) {
            if (this.failurePositions[i] == this.position) {
                for (int bit = 0; bit < 32; bit++) {
                    if ((expectedKindsLow[i] & 1 << bit) != 0) {
                        expected[bit] = true;
                    }
                    if ((expectedKindsHigh[i] & 1 << bit) != 0) {
                        expected[bit + 32] = true;
                    }
                }
            }
        }
        for (int i = 0; i < 52; i++) {
            if (expected[i]) {
                this.errorBuffer = new int[1];
                this.errorBuffer[0] = i;
                this.errorSequences.add(this.errorBuffer);
            }
        }
        this.pathLength = 0;
        this.rescanLookaheads();
        this.recordPath(0, 0);
        int[][] sequences = new int[this.errorSequences.size()][];
        for (int i = 0; i < this.errorSequences.size(); i++) {
            sequences[i] = this.errorSequences.get(i);
        }
        return new ParseException(this.tokenHead, sequences, tokenImage);
    }

    /**
     * Repeats the memoized lookahead scans that went past the current position while
     * recording the token paths they follow.
     */
    private void rescanLookaheads() {
        this.recording = true;
        for (int i = 0; i < 11; i++) {
            try {
                MemoEntry entry = this.memo[i];
                do {
                    if (entry.generation > this.position) {
                        this.lookaheadLimit = entry.limit;
                        this.speculativeCursor = entry.firstToken;
                        this.speculativeMark = entry.firstToken;
                        switch (i) {
                            case 0: {
                                this.matchBlockBody();
                                break;
                            }
                            case 1: {
                                this.matchTerminalRun();
                                break;
                            }
                            case 2: {
                                this.matchTailChain();
                                break;
                            }
                            case 3: {
                                this.matchAtomStart();
                                break;
                            }
                            case 4: {
                                this.matchCallTail();
                                break;
                            }
                            case 5: {
                                this.matchStatementEnd();
                                break;
                            }
                            case 6: {
                                this.matchEmptyExpr();
                                break;
                            }
                            case 7: {
                                this.matchAssignOrStatement();
                                break;
                            }
                            case 8: {
                                this.matchExpression();
                                break;
                            }
                            case 9: {
                                this.matchNewlineStatement();
                                break;
                            }
                            case 10: {
                                this.matchStatementList();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } while ((entry = entry.next) != null);
            } catch (BacktrackSignal ex) {
                // the scan reached its lookahead limit
            }
        }
        this.recording = false;
    }

    private void memoize(int index, int limit) {
        MemoEntry entry;
        for (entry = this.memo[index]; entry.generation > this.position; entry = entry.next) {
            if (entry.next == null) {
                entry.next = new MemoEntry();
                entry = entry.next;
                break;
            }
        }
        entry.generation = this.position + limit - this.lookaheadLimit;
        entry.firstToken = this.tokenHead;
        entry.limit = limit;
    }

}
