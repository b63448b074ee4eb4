package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Loads resources from a package file into a fixed table of id/object slots, driven by a list of
 * long commands that update works through. Step 2 means ready and step 6 means a list is being
 * processed.
 */
public final class ResourceLoader extends Subsystem {

    public static final int MBOOSTER_MAX_INSTANCES = 1;
    private static byte[] buffer;
    private static String resourceBase = "M_3D";
    private static String resourcePrefix = "/res/"; // Ruta base para recursos
    private static String packageExtension = ".spg"; // Extensión del archivo de paquete
    private static String binaryExtension = ".bin"; // Extensión para archivos binarios

    public static final String[] languages = {
        "en", "fr", "it", "de", "es", "nl", "pt"
    };
    private static StringBuffer pathBuffer;

    public long[] commands;  // Array de comandos para procesar
    private int commandIndex;  // Indice actual en el vector de comandos
    private InputStream input;  // Corriente de entrada para leer datos
    private DataInputStream dataInput;  // Corriente de entrada de datos
    private boolean exhausted;  // Flag que indica si se agotó la corriente de entrada
    private byte[] data;  // Buffer con el paquete de datos
    private Task[] tasks;  // Vector de tareas
    private int[] ids;  // Vector de ID de objetos
    private Object[] objects;  // Vector de objetos
    private ResourceLoader self;  // Referencia a esta instancia
    private int capacity;  // Capacidad máxima del vector de objetos y ID
    private int retries;  // Intentos máximos para leer
    private long currentCommand = -1L;
    private int bytesRead = 0;
    private int progress = -1;
    public static int textCount;
    public static int versionTextIndex;
    public static int textSlot;
    public static int textOption;
    public static TextBlock[] strings;
    public int language;

    public final int init(int packageSize, int maxObjects, int bufferSize, String resourceBase) {
        return setup(packageSize, maxObjects, bufferSize, resourceBase);
    }

    /**
     * Only one instance may be used, because buffer, pathBuffer and resourceBase are static and
     * this call overwrites them.
     */
    private int setup(int packageSize, int maxObjects, int bufferSize, String resourceBase) {
        // This assigns the static field, so the package path "/res/" + resourceBase + ".spg" is
        // shared by every instance.
        this.resourceBase = resourceBase;

        // 1. asegurar espacio para el paquete de datos
        if (packageSize > 0) {
            data = new byte[packageSize];
        } else {
            data = null;
        }

        // 2. creacion de las  tareas
        tasks = new Task[4];

        // 3. setup de las tareas principales
        setTask(1, new SoundsTask());
        // Slots 0 and 1 hold the text and sound tasks. resizeTasks never shrinks the array below
        // these two slots.
        setTask(0, new TextsTask());

        // 4. Inicializar buffer de paths
        pathBuffer = new StringBuffer(128);
        pathBuffer.insert(0, resourcePrefix);

        // 5. configurar referencia propia
        self = this;

        // 6. Inicializar arrays de objetos y IDs
        ids = new int[maxObjects];
        // A zero id marks a free slot, so resources must use nonzero ids.
        objects = new Object[maxObjects];
        this.capacity = maxObjects;

        // 7. Reservar buffer de trabajo
        buffer = new byte[bufferSize];

        // 8. Marcar como listo

        step = 2;
        // 9. Configura intentos iniciales

        retries = 3;

        return 0;
    }

    public final int dispose() {
        // 1. Limpiar referencias a tareas
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = null;
        }
        // The work buffer is left alone here; release() is what clears it.
        tasks = null;

        // 2. Libera datos de texto
        strings = null;
        self = null;

        // 3. Liberar objetos e IDs
        ids = null;
        objects = null;

        // 4. Desasigna buffer de paths
        pathBuffer = null;

        // 5. Liberar el paquete de datos
        data = null;
        return 0;
    }

    public final int update() {
        int status;

        status = 0;

        if (step == 6) {

            // Seguir mientras el comando apunte a un recurso ya cargado
            while ((status = processCommand()) == 32768 && step == 6);
        }

        return status;
    }

    public final int release() {

        // 1. Ocupado cargando
        if (step == 6) {

            // The work buffer is kept while a list is processed, because readImage copies into it.
            return -1;
        }

        // 2. Liberar buffer de trabajo
        buffer = null;

        return 0;
    }

//==================================================================================  GETTERS    
    public final SceneNode getSceneNode(long resourceId) {
        // Returns null when the id is not stored. A stored object of another type throws
        // ClassCastException.
        return (SceneNode) self.findObject((int) resourceId);
    }

    public final SceneNode copySceneNode(long resourceId) {

        // 1. Buscar el nodo original
        SceneNode src = (SceneNode) self.findObject((int) resourceId);

        // 2. Duplico el nodo de grupo
        Group group = (Group) src.getGroup().duplicate();

        // 3. Envolver la copia
        return new SceneNode(group);
    }

    public final AppearanceHolder getAppearance(long id) {
        return (AppearanceHolder) findObject((int) id);
    }

    /**
     * Obtiene una imagen 2D del recurso solicitado.
     *
     * @param resourceId El ID del recurso de la imagen 2D a obtener.
     */
    public final Image2D getImage2D(long resourceId) {

        return (Image2D) findObject((int) resourceId);
    }

    /**
     * Obtiene una imagen del recurso solicitado.
     *
     * @param id El ID del recurso de la imagen a obtener.
     */
    public final Image getImage(long id) {
        return (Image) self.findObject((int) id);
    }

    /**
     * Combina dos imágenes del recurso solicitado.
     *
     * @param imgId1 ID de la primera imagen a combinar.
     * @param imgId2 ID de la segunda imagen a combinar.
     */
    public final Image combineImage(long imgId1, long imgId2) {
        int totalLength = 0;
        // 1. Obtengo primera imagen
        ByteRange range = (ByteRange) findObject((int) imgId1);
        // The first range is copied 33 bytes in, leaving room for the 33 bytes moved to the front
        // below. The work buffer must hold 33 plus both lengths, and it is set to null by
        // release().
        System.arraycopy(range.data, range.offset, buffer, 33, range.length);

        // 2. Acumular longitud
        totalLength += 33 + range.length;

        // 3. Obtengo segunda imagen
        range = (ByteRange) findObject((int) imgId2);
        System.arraycopy(range.data, range.offset, buffer, totalLength, range.length);

        // 4. Descontar los últimos 33 bytes
        totalLength += (range.length - 33);

        // 5. Mover los últimos 33 bytes del segundo bloque al inicio
        System.arraycopy(buffer, totalLength, buffer, 0, 33);

        // 6. imagen
        return Image.createImage(buffer, 0, totalLength);
    }

    /**
     * Obtiene la hoja de sprites del recurso solicitado.
     *
     * @param id El ID de la hoja de sprites a obtener.
     */
    public final SpriteSheet getSpriteSheet(long id) {
        return (SpriteSheet) self.findObject((int) id);
    }

    // Intenta iniciar el componente si esta libre y esta recibiendo comandos correctos.  
    public final int begin(long[] commands) {

        // 1. Sin inicializar
        if (step == 0) {
            return -1;

            // 2. No está listo
        } else if (step != 2) {
            return -1;
        }
        // Keeps the caller's array rather than a copy, so later changes to it are seen by update.
        this.commands = commands;
        commandIndex = 0;
        // While step is 6, release refuses. update processes commands until the end of the list
        // sets step back to 2.
        step = 6;
        return 0;
    }

    /**
     * Obtiene el rango de bytes del recurso solicitado.

     */
    public final ByteRange getByteRange(long id) {
        return (ByteRange) findObject((int) id);
    }

    public final ByteRange getRange(long id) {
        return getByteRange(id);
    }

    private final boolean isLoaded(long id) {
        return self.hasId((int) id);
    }

    public final void loadChunk() {

        // 1. Sin paquete no hay nada que leer
        if (data == null) {
            return;
        }
        // Any exception is swallowed, leaving progress and bytesRead as they were.
        try {
            // 2. Abrir el archivo de paquete si aun no esta abierto
            if (input == null) {
                input = getClass().getResourceAsStream(new StringBuffer().append(resourcePrefix).append(resourceBase).append(packageExtension).toString());
            }

            // 3. tamaño del chunk (1MB o lo que quede)
            int chunkSize = 1048576;
            if ((data.length - bytesRead) < 1048576) {
                chunkSize = data.length - bytesRead;
            }

            // 4. Leer chunk
            int bytes_read;
            // The package counts as fully read at end of stream, or once bytesRead equals
            // data.length, because chunkSize is then 0 and read returns 0. So exhausted is only
            // set on the call after the last byte arrives.
            if (((bytes_read = input.read(data, bytesRead, chunkSize)) == -1) || (bytes_read == 0)) {
                progress = 100;
                bytesRead = data.length;

                input.close();
                exhausted = true;
                return;
            }

            // 5. Actualizar bytes leidos
            bytesRead += bytes_read;

            // 6. Calcular progreso
            progress = 10000 / (100 * (data.length - 1) / bytesRead);

        } catch (Exception e) {
        }
    }

    // Procesa el comando en cola
    private final int processCommand() {
        long resourceId;
        boolean processed = false;

        // 1. Cancelación pendiente
        if (GameCore.abortLoading) {
            // 2. Si hay comandos anteriores
            if (commandIndex > 0) {
                // 3. Liberar el recurso anterior si no es un comando de tarea
                if ((int) (commands[commandIndex - 1] >> 32) != -1) {
                    // Steps back over the previous resource command and releases it. The index now
                    // points at that command, so it is the one processed below.
                    commandIndex--;
                    releaseResource(commands[commandIndex]);

                    // 4. Actualizar comando actual
                    if (commandIndex > 0) {
                        currentCommand = commands[commandIndex - 1];
                    } else {
                        currentCommand = -1;
                    }
                }
            }
            GameCore.abortLoading = false;
        }
        // 5. Comando actual
        resourceId = commands[commandIndex];

        // 6. Verificar si el comando es válido
        if (resourceId != 0) {
            // 7. Comando de tarea: ejecutar la tarea indicada
            if ((int) (resourceId >> 32) == -1) {
                runTask(currentCommand, (int) resourceId);
                currentCommand = -1;

                // 8. si no esta cargado ya 
            } else if (!isLoaded(resourceId)) {
                // 9. Hasta 3 reintentos
                retries = 3;

                boolean resourceLoaded = false;

                while (!resourceLoaded) {
                    // 11. cargo el recurso
                    loadResource(resourceId);

                    // 12. Verificar si se cargó exitosamente
                    if (self.findObject((int) resourceId) != null) {
                        resourceLoaded = true;
                        currentCommand = resourceId;
                    } else {
                        // 13. Reintentar
                        retries--;
                        // 14. Abortar
                        if (retries < 0) {
                            return -1;
                        }
                    }
                }
                // 15. Recurso ya cargado
            } else {
                // An id that is already stored yields 32768, which update uses to move on to the
                // next command within the same call.
                currentCommand = resourceId;
                processed = true;
            }
        }

        // 16. Cancelación pendiente tras procesar
        if (GameCore.abortLoading) {
            // Releases the command just handled and steps back. Together with the increment below,
            // the index ends where it started, so the same command is processed again on the next
            // call.
            if (commandIndex >= 0) {
                // 17. Verificar que no sea un comando de tarea
                if ((int) (commands[commandIndex] >> 32) != -1) {
                    releaseResource(commands[commandIndex]);

                    // 18. Retroceder al comando anterior
                    commandIndex--;
                    if (commandIndex > 0) {
                        currentCommand = commands[commandIndex - 1];
                    } else {
                        currentCommand = -1;
                    }
                }
            }
            GameCore.abortLoading = false;
        }
        // 19. Avanzar al siguiente comando
        commandIndex++;
        // Fin de la lista
        if (commandIndex == commands.length) {
            // Returning to step 2 lets begin accept a new list and lets release drop the work
            // buffer.
            step = 2;
        }
        if (processed) {
            return 32768;
        } else {
            return 0;
        }
    }

    // Ejecuta la tarea indicada por un comando
    private final void runTask(long resourceId, int taskId) {
        // The index must be below tasks.length. An exception from the task, including one caused
        // by an empty slot, is swallowed so loading goes on.
        Task task = tasks[taskId];
        try {
            task.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Each handler must read exactly size bytes, because readEntries finds the next record by size
     * alone. Types without a case read nothing.
     */
    private final void readEntry(byte entryType, DataInputStream input, int size, long resourceId) throws IOException {
        switch (entryType) {
            case 1:
                // 1. imagen
                readImage(input, size, resourceId);
                break;

            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                // 2. rango de bytes
                readByteRange(input, size, resourceId);
                break;

            case 5:
                // 3. escena
                readScene(input, size, resourceId);
                break;

            case 8:
                // 4. imagen 2D
                readImage2D(input, size, resourceId);
                break;

            case 9:
                // 5. entradas
                readEntries(input, size);
                break;

            case 11:
                // 6. hoja de sprites
                readSpriteSheet(input, size, resourceId);
                break;

            case 12:
                // 7. apariencia
                readAppearance(input, size, resourceId);
                break;

            default:
                break;
        }
    }

    /**
     * Unlike readEntry, type 15 is also handled here, as a byte range.
     */
    private final void parseEntry(byte entryType, int offset, int size, long resourceId) throws Exception {
        switch (entryType) {
            case 1:
                // 1. imagen
                parseImage(offset, size, resourceId);
                break;

            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 15:
                // 2. rango de bytes
                parseByteRange(offset, size, resourceId);
                break;

            case 5:
                // 3. escena
                parseScene(offset, resourceId);
                break;

            case 8:
                // 4. imagen 2D
                parseImage2D(offset, size, resourceId);
                break;

            case 9:
                // 5. entradas
                parseEntries(offset, size);
                break;

            case 11:
                // 6. hoja de sprites
                parseSpriteSheet(offset, size, resourceId);
                break;

            case 12:
                // 7. apariencia
                parseAppearance(offset, resourceId);
                break;

            default:
                break;
        }
    }

    /**
     * A resource command packs two values. The high 32 bits are the byte offset of the entry in
     * the package, and the low 32 bits are the object id. Nothing is stored until loadChunk has
     * read the whole package, so before that every call returns -1.
     */
    private final byte loadResource(long resourceId) {
        int entryOffset;
        int entrySize;
        int resourceIdEntry;

        byte entryType = -1;
        try {
            // 1. ¿Ya se cargó el paquete?
            if (exhausted) {
                // 2. Obtener offset de la entrada en el buffer
                entryOffset = (int) (resourceId >> 32);

                // 3. Leer tamaño de la entrada
                entrySize = ByteUtils.readInt(data, entryOffset);
                entryOffset += 4;

                // 4. Leer ID del recurso
                resourceIdEntry = ByteUtils.readInt(data, entryOffset);
                entryOffset += 4;

                // 5. Leer tipo de entrada
                entryType = data[entryOffset];
                entryOffset++;

                // 6. Quitar el bit 0x40
                if ((entryType & 0x40) == 64) {
                    entryType = (byte) (entryType & -65);
                }

                // 7. Verificar si es un archivo externo
                if ((entryType & -128) == -128) {
                    // 8. Remover bit de archivo externo
                    entryType = (byte) (entryType & Byte.MAX_VALUE);

                    // 9. Leer tamaño del archivo
                    int fileSize = ByteUtils.readInt(data, entryOffset);
                    entryOffset += 4;

                    // 10. Construir ruta del archivo path
                    int basePathLength = resourcePrefix.length();
                    // setLength keeps only the prefix placed in setup, so no characters from an
                    // earlier path remain.
                    pathBuffer.setLength(basePathLength);
                    for (int i = 0; i < entrySize - 4; i++) {
                        pathBuffer.append((char) data[entryOffset++]);
                    }

                    // 11. Cargar archivo externo
                    loadEntry(entryType, pathBuffer.toString(), fileSize, resourceIdEntry);

                    // 12. Limpiar buffer de path
                    pathBuffer.delete(basePathLength, 128 - basePathLength);
                } else {
                    // 13. Procesar entrada contenida en el paquete
                    parseEntry(entryType, entryOffset, entrySize, resourceIdEntry);
                }
            }
        } catch (Exception e) {
        }
        return entryType;
    }

    /**
     * Type 1 files load straight from the path and ignore fileSize. Other types use the shared
     * input field, which is cleared when done.
     */
    private final void loadEntry(byte entryType, String filePath, int fileSize, int resourceId) throws IOException {
        // 1. Caso especial para imágenes de recursos
        if (entryType == 1) {

            // 2. uso un metodo especial, para esto
            readResourceImage(filePath, resourceId);
        } else {

            // 3. cargo el raw file
            input = getClass().getResourceAsStream(filePath);
            dataInput = new DataInputStream(input);
            try {
                // 4. Leer entrada del recurso
                readEntry(entryType, dataInput, fileSize, resourceId);
            } finally {
                // 5. Cerrar y limpiar
                dataInput.close();
                input = null;
                dataInput = null;
            }
        }
    }

    // Lee una hoja de sprites desde el flujo de datos
    private final int readSpriteSheet(DataInputStream input, int fileSize, long resourceId) throws IOException {

        // 1. Leer tamaño de la paleta
        int frameTableSize = input.readInt();
        fileSize = fileSize - 4;

        // 2. Leer datos de la paleta
        byte[] frameTableBytes = new byte[frameTableSize];
        input.readFully(frameTableBytes, 0, frameTableSize);

        // 3. Leer imagen de la hoja de sprites
        int imageSize = fileSize - frameTableSize;
        byte[] imageData = new byte[imageSize];
        input.readFully(imageData, 0, imageSize);

        // 4. Crea imagen de la hoja de sprites
        Image spriteImage = Image.createImage(imageData, 0, imageSize);

        // 5. Convertir paleta de bytes a array de shorts
        short[] frameTable = new short[frameTableSize / 2];
        for (int i = 0; i < frameTable.length; i++) {
            frameTable[i] = ByteUtils.readShort(frameTableBytes, i * 2);
        }

        // 6. Crear hoja de sprites
        SpriteSheet spriteSheet = new SpriteSheet();
        spriteSheet.load(spriteImage, frameTable);

        // 7. Almacenar hoja de sprites
        self.putObject((int) resourceId, spriteSheet);

        return 0;
    }

    private final int parseSpriteSheet(int offset, int fileSize, long resourceId) throws IOException {
        // 1. Leer tamaño de datos de paleta desde el paquete
        int frameTableSize = ByteUtils.readInt(data, offset);
        fileSize = fileSize - 4;
        offset += 4;

        // 2. Extraer datos de paleta desde el paquete
        short[] frameTable = new short[frameTableSize / 2];
        for (int i = 0; i < frameTable.length; i++) {
            frameTable[i] = ByteUtils.readShort(data, offset);
            offset += 2;
        }

        // 3. Crear imagen de hoja de sprites desde datos restantes
        Image spriteImage;
        spriteImage = Image.createImage(data, offset, fileSize - frameTableSize);

        // 4. init spritesheet
        SpriteSheet spriteSheet;
        spriteSheet = new SpriteSheet();
        spriteSheet.load(spriteImage, frameTable);

        // 5. Almacenar hoja de sprites
        self.putObject((int) resourceId, spriteSheet);
        return 0;
    }

    private final int readEntries(DataInputStream input, int fileSize) throws IOException {
        int bytesRead = 0;

        // 1. skip 4bytes
        byte[] nextSize;
        nextSize = new byte[4];
        // The leading 4 bytes are discarded but counted, so fileSize includes them.
        input.readFully(nextSize, 0, 4);
        bytesRead += 4;

        // 2. Recorrer todas las entradas
        while (bytesRead < fileSize) {
            // 3. Tamaño de la entrada
            int recordSize = input.readInt();

            // 4. Id del recurso al que pertenece el objeto
            int resourceId = input.readInt();

            // 5. Type del objeto
            byte entryType = input.readByte();

            // 6. Leer la entrada
            readEntry(entryType, input, recordSize, resourceId);

            // 7. Actualizar contador de bytes leidos
            bytesRead += 9 + recordSize;
        }

        return 0;
    }

    private final int parseEntries(int offset, int fileSize) throws Exception {
        int bytesRead = 0;

        // 1. skip 4bytes
        offset += 4;
        bytesRead += 4;

        // 2. Recorrer todas las entradas
        while (bytesRead < fileSize) {
            // 3. Leer tamaño e ID
            int recordSize = ByteUtils.readInt(data, offset);
            offset += 4;
            int objectId = ByteUtils.readInt(data, offset);
            offset += 4;

            // 4. Leer tipo y procesar la entrada
            byte entryType = data[offset];
            offset++;
            // Records are stored under their own ids, not under the id of the enclosing command.
            parseEntry(entryType, offset, recordSize, objectId);

            // 5. Avanzar a la siguiente entrada
            bytesRead += 9 + recordSize;
            offset += recordSize;
        }
        return 0;
    }

    private final int readScene(DataInputStream input, int fileSize, long resourceId) throws IOException {

        // 1. Leer bytes de escena
        byte[] sceneData = new byte[fileSize];
        input.readFully(sceneData, 0, fileSize);

        // 2. Cargar objetos de escena
        Object3D[] objects;
        objects = Loader.load(sceneData, 0);

        Object3D root = null;
        Group group = null;

        // 3. Encontrar objeto raíz (userID 1)
        for (int i = 0; i < objects.length; i++) {
            // Takes the first top-level object whose subtree holds userID 1. That object must be a
            // Group.
            if ((root = objects[i].find(1)) != null) {
                group = (Group) objects[i];
                break;
            }
        }

        // 4. Separar la raíz de su grupo
        if ((root != null) && (root instanceof Group)) {
            // If nothing with userID 1 is a Group, the first loaded object is used instead, and it
            // must be a Group.
            group.removeChild((Node) root);
        } else {
            // 5. Si no, usar el primer objeto
            root = objects[0];
        }

        // 6. Almacenar nodo de escena
        putObject((int) resourceId, new SceneNode((Group) root));

        return 0;
    }

    private final int parseScene(int offset, long resourceId) throws IOException {
        Object3D[] objects = Loader.load(data, offset);

        Object3D rootObject = null;
        Group groupNode = null;

        // 1. Encontrar objeto raíz (userID 1)
        for (int i = 0; i < objects.length; i++) {
            
            if ((rootObject = objects[i].find(1)) != null) {
                groupNode = (Group) objects[i];
                break;
            }
        }

        // 2. Remover nodo raíz del grupo
        if ((rootObject != null) && (rootObject instanceof Group)) {
            groupNode.removeChild((Node) rootObject);

            // 3. Si no se encontró grupo, usar el primer objeto
        } else {
            rootObject = objects[0];
        }

        // 4. Crear nodo de escena
        putObject((int) resourceId, new SceneNode((Group) rootObject));

        // 5. Soltar referencias a los objetos cargados
        for (int i = 0; i < objects.length; i++) {
            // Clearing the array drops references to loaded objects that the scene node does not
            // keep.
            objects[i] = null;
        }

        return 0;
    }

    private final int readByteRange(DataInputStream input, int fileSize, long resourceId) throws IOException {

        // 1. Leer bytes del recurso
        byte[] data = new byte[fileSize];
        input.readFully(data, 0, fileSize);

        // 2. byteRange
        ByteRange byteRange;
        byteRange = new ByteRange();
        byteRange.set(data, 0, fileSize);

        // 3. Almacenar rango de bytes
        self.putObject((int) resourceId, byteRange);

        return 0;
    }

    // Parsea un rango de bytes desde el paquete
    private final int parseByteRange(int offset, int fileSize, long resourceId) throws IOException {
        ByteRange byteRange;

        // 1. init range
        byteRange = new ByteRange();
        byteRange.set(data, offset, fileSize);

        // 2. Almacenar rango de bytes
        self.putObject((int) resourceId, byteRange);
        return 0;
    }

    private final int readAppearance(DataInputStream input, int fileSize, long resourceId) throws IOException {

        AppearanceHolder holder;

        Appearance appearance = null;

        // 1. Leer bytes
        byte[] sceneData = new byte[fileSize];
        input.readFully(sceneData, 0, fileSize);

        // 2. Cargar objetos
        Object3D[] objects = null;
        objects = Loader.load(sceneData, 0);

        Mesh mesh = null;

        // 3. Buscar la apariencia (userID 0)
        for (int i = 0; i < objects.length; i++) {
            // The first object whose subtree holds userID 0 must be a World whose first child is a
            // Mesh. The appearance of that Mesh's submesh 0 is taken.
            if (objects[i].find(0) != null) {
                // 4. world
                World world = (World) objects[i];
                mesh = (Mesh) world.getChild(0);
                appearance = mesh.getAppearance(0);

                // 5. Removemos la apariencia de la malla
                mesh.setAppearance(0, null);
                break;
            }
        }

        // 6. Ajustes opcionales de la apariencia
        if (PlatformInfo.getInstance().isModel((byte) 1)) {
            // Only on platform model 1 must the appearance have a compositing mode and a texture
            // 0.
            appearance.getCompositingMode().setAlphaWriteEnable(true);

            // 7. Configurar filtrado de la textura
            appearance.getTexture(0).setFiltering(209, 209);
        }

        // 8. Envolver la apariencia
        holder = new AppearanceHolder();
        holder.appearance = appearance;

        // 9. Almacenar
        putObject((int) resourceId, holder);

        return 0;
    }

    private final int readImage2D(DataInputStream input, int fileSize, long resId) throws IOException {
        // 1. Leer bytes
        byte[] rawData = new byte[fileSize];
        input.readFully(rawData, 0, fileSize);

        // 2. Cargar y almacenar el primer objeto como imagen 2D
        putObject((int) resId, (Image2D) Loader.load(rawData, 0)[0]);
        return 0;
    }

    private final int parseImage2D(int offset, int fileSize, long resourceId) throws IOException {

        // Errors are swallowed and nothing is stored, so processCommand counts this as a failed
        // attempt.
        try {
            // 1. crear imagen Image.
            putObject((int) resourceId, new Image2D(99, Image.createImage(data, offset, fileSize)));
        } catch (Exception e) {
        }

        return 0;
    }

    private final int parseAppearance(int offset, long id) throws IOException {
        Object3D[] loadedObjects;
        Mesh mesh = null;
        AppearanceHolder holder = null;
        Appearance appearance = null;
        loadedObjects = Loader.load(data, offset);
        int i = 0;

        // Buscar la apariencia (userID 0) soltando los objetos recorridos
        while (i < loadedObjects.length) {
            if (loadedObjects[i].find(0) == null) {
                loadedObjects[i] = null;
                i++;
            } else {
                World world = (World) loadedObjects[i];
                loadedObjects[i] = null;
                mesh = (Mesh) world.getChild(0);
                appearance = mesh.getAppearance(0);

                // Rompe el vínculo de apariencia
                mesh.setAppearance(0, null);
                break;
            }
        }

        // If no object holds userID 0, the holder is stored with a null appearance.
        holder = new AppearanceHolder();
        holder.appearance = appearance;
        putObject((int) id, holder);
        return 0;
    }

    private final int readImage(DataInputStream input, int fileSize, long resourceId) throws IOException {
        // Needs the shared work buffer, at least fileSize bytes long.
        input.readFully(buffer, 0, fileSize);

        // 1. Crear imagen
        Image image;
        image = Image.createImage(buffer, 0, fileSize);

        // 2. Almacenar imagen
        self.putObject((int) resourceId, image);
        return 0;
    }

    private final int parseImage(int offset, int fileSize, long resourceId) throws Exception {
        // 1. inicializar imagen Image.
        self.putObject((int) resourceId, Image.createImage(data, offset, fileSize));
        return 0;
    }

    private final int readResourceImage(String resourcePath, int resId) {
        try {
            // Returns -1 on IOException and stores nothing. loadEntry ignores the result, so
            // processCommand sees it as a failed attempt.
            self.putObject(resId, Image.createImage(resourcePath));
            return 0;

        } catch (IOException e) {
        }
        return -1;
    }

    // Cancela comandos restantes liberando recursos
    public final int cancelCommands(long[] commands) {

        // Walks backwards, so resources are released in reverse order. Task commands are skipped,
        // and zero commands and unknown ids change nothing.
        for (int i = commands.length - 1; i > -1; i--) {
            // Los comandos de tarea no tienen recurso
            if ((int) (commands[i] >> 32) != -1) {
                releaseResource(commands[i]);
            }
        }

        return 0;
    }

    private int releaseResource(long resourceID) {
        if (resourceID == 0L) {
            return 0;
        }

        // Only the first slot holding this id is cleared.
        if (self.takeObject((int) resourceID) == null) {
            return -1;
        }

        return 0;
    }

    public final int getProgress() {
        // 1. Listo: todo cargado
        if (step == 2) {
            return 100;
        } else if ((step == 6) && (commands.length > 0) && (commandIndex > 0)) {
            int chunkProgress;
            int fileProgress;
            // Command progress counts for three quarters and package progress for one quarter, all
            // in integer steps. With 5 commands and 2 done: 100*4/2 = 200, 10000/200 = 50, 50/4 =
            // 12, 12*3 = 36. With progress 100 that adds 25, for 61.
            chunkProgress = 10000 / (100 * (commands.length - 1) / commandIndex);
            fileProgress = chunkProgress / 4;
            return (fileProgress * 3) + (progress / 4);
        } else {
            return 0;
        }
    }

    /**
     * Must run before loadTexts: textCount sets the array size, and versionTextIndex picks the
     * block that receives the version.
     */
    public static void configure(int count, int index, int slot, int option) {
        textCount = count;
        versionTextIndex = index;
        textSlot = slot;
        textOption = option;
    }

    public final void loadTexts() {
        // 1. Inicializar buffer de texto
        strings = new TextBlock[textCount];

        int offset = 0;
        int i = 0;

        // 2. Construir nombre de archivo con idioma
        readResource(buffer, new StringBuffer().append("cUItext_").append(languages[language]).append(binaryExtension).toString());

        // 3. Leer todos los bloques del buffer
        try {
            while (i < textCount) {
                // 4. extrae tamanio del siguiente bloque 
                short tamanioDelSiguiente = ByteUtils.readLength(buffer, offset);
                offset += 2;

                // 5. Crear bloque de texto
                strings[i] = new TextBlock(buffer, offset, tamanioDelSiguiente);
                offset += tamanioDelSiguiente;
                i++;
            }
        } catch (Exception e) {
        }
        // If reading stopped early, later entries stay null, so versionTextIndex must point at a
        // block that was read.
        strings[versionTextIndex].replace(GameCore.version.getBytes(), GameScreen.hashSign);
    }

    /**
     * Fills data until it is full or the stream ends. Returns 0 on success, -3 if a read throws,
     * and -4 if anything else throws. The byte count is not returned.
     */
    private final int readResource(byte[] data, String resource) {
        // 1. Obtener recurso como stream
        InputStream textInput;
        int result;
        try {
            textInput = this.getClass().getResourceAsStream(new StringBuffer().append(resourcePrefix).append(resource).toString());

            // 2. Crear lector de datos 
            DataInputStream dataInput = new DataInputStream(textInput);

            // 3. Leer datos del archivo
            try {
                int n = 0, read;
                while (n < data.length && (read = dataInput.read(data, n, data.length - n)) > 0) {
                    n += read;
                }
                result = 0;
            } catch (Exception e) {
                result = -3;
            }

            // 4.  Cerrar stream de datos
            dataInput.close();
        } catch (Exception e) {
            result = -4;
        }

        return result;
    }

    public final void setTask(int id, Task task) {
        tasks[id] = task;
    }

    public final void clearTask(int id) {
        tasks[id] = null;
    }

    public final void resizeTasks(int newSize) {
        // Sizes below 2 are refused so the text and sound slots survive. Shrinking drops the tasks
        // at newSize and above.
        if ((tasks.length == newSize) || (newSize < 2)) {
            return;
        }

        Task[] newTasks = new Task[newSize];
        if (tasks.length > newSize) {
            System.arraycopy(tasks, 0, newTasks, 0, newSize);
        } else {
            System.arraycopy(tasks, 0, newTasks, 0, tasks.length);
        }
        tasks = newTasks;
    }

    public final boolean saveRecord(String name, byte[] data) {
        try {
            // Deleting first leaves the store with exactly one record, which loadRecord reads as
            // record 1.
            if (storeExists(name)) {
                // 1. Borrar almacén existente
                RecordStore.deleteRecordStore(name);
            }

            // 2. Open or create the store
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                rs.addRecord(data, 0, data.length);
            } finally {
                // 3. Close it
                rs.closeRecordStore();
            }
            return true;
        } catch (RecordStoreNotFoundException exc) {
        } catch (RecordStoreFullException exc) {
        } catch (RecordStoreException exc) {
        } catch (IllegalArgumentException exc) {
        }
        return false;
    }

    public static boolean deleteStore(String storeName) {
        try {
            // 1. Delete the store
            RecordStore.deleteRecordStore(storeName);
            return true;
        } catch (RecordStoreNotFoundException exc) {
            // A missing store counts as deleted.
            return true;
        } catch (RecordStoreException exc) {
        }
        return false;
    }

    public static boolean storeExists(String storeName) {
        try {
            // 1. Check if the store exists

            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            rs.closeRecordStore();
            return true;
        } catch (RecordStoreNotFoundException exc) {
        } catch (RecordStoreFullException exc) {
        } catch (RecordStoreException exc) {
        } catch (IllegalArgumentException exc) {
        }
        return false;
    }

    public static byte[] loadRecord(String storeName) {
        RecordStore rs = null;
        try {
            // 1. Open the store (without create)

            rs = RecordStore.openRecordStore(storeName, false);

            // 2. Get number of records
            int numRecords = rs.getNumRecords();

            // 3. Read first record
            int recordSize = rs.getRecordSize(1);
            // Only record 1 is read. The method returns null on any of the caught failures.
            byte[] record = rs.getRecord(1);
            // The finally block closes again. That second close throws
            // RecordStoreNotOpenException, which is caught.
            rs.closeRecordStore();
            return record;
        } catch (RecordStoreNotFoundException exc) {
        } catch (RecordStoreFullException exc) {
        } catch (RecordStoreException exc) {
        } catch (IllegalArgumentException exc) {
        } finally {
            try {
                if (rs != null) {
                    // 4. Close the store
                    rs.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException exc) {
            } catch (RecordStoreException exc) {
            }
        }
        return null;
    }

    /**
     * Linear scan, so with duplicate ids the first slot wins. Looking up 0 matches a free slot and
     * returns null.
     */
    private Object findObject(int targetId) {
        // 1. Recorrer las entradas
        for (int i = 0; i < capacity; i++) {
            // 2. Verificar si el ID coincide
            if (ids[i] == targetId) {
                return objects[i];
            }
        }

        // 3. no se encontro el objeto
        return null;
    }

    /**
     * When every slot is taken, the object is silently dropped. Ids are not checked for
     * duplicates.
     */
    private void putObject(int objectId, Object object) {
        // 1. Buscar el primer hueco libre (ID 0)
        for (int i = 0; i < capacity; i++) {
            if (ids[i] == 0) {
                // 2. Ocupar el hueco
                ids[i] = objectId;
                objects[i] = object;
                return;
            }
        }
    }

    private boolean hasId(int id) {
        for (int i = 0; i < capacity; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    private Object takeObject(int idToRemove) {
        for (int i = 0; i < capacity; i++) {
            if (ids[i] == idToRemove) {
                ids[i] = 0;
                Object objectToRelease = objects[i];
                objects[i] = null;
                return objectToRelease;
            }
        }

        // No se encontró el objeto
        return null;
    }
}
